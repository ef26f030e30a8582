/*
 * Creates the degreeatt table, which stores extra named attribute values for degree rows.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * adds a table {@code degreeatt} for additional degree attributes
 */
public class DegreeAttTableMigration extends Migration {
	@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
	private static final Logger logger =Logger.getLogger(DegreeAttTableMigration.class.getName());
	@Override
	public String getName() {
		return "degree_ext_atts";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014,Calendar.MARCH,4,15,31,0).getTime();
	}

	/**
	 * The composite key (id, attid) allows one value per attribute name for each degree, and id
	 * must match an existing degree row. attid is capped at 20 characters, while att is declared
	 * without a length.
	 */
	@Override
	public void migrate(Connection db, SqlDialect dialect, MigrationContext ctx) throws SQLException {
		// add table
		executeUpdate3(db, dialect,"CREATE TABLE degreeatt ("
			+"    id INT NOT NULL,"
			+"    attid VARCHAR(20) NOT NULL,"
			+"    att VARCHAR NOT NULL,"	
			+"    CONSTRAINT degreeatt_pkey PRIMARY KEY(id,attid),"
			+"    CONSTRAINT degreeatt_degree_ref FOREIGN KEY(id) REFERENCES degree"
			+")");
		
		
	}

}
