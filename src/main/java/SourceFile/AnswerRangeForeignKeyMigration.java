package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * migration that adds a foreign key constraint from the fragenkatalogid of the antwortrange table to the table fragenkatalog
 */
public class AnswerRangeForeignKeyMigration extends Migration {
	final public static Logger logger = Logger.getLogger(AnswerRangeForeignKeyMigration.class.getName());
	@Override
	public String getName() {
		return "addcatreftoanswerrangeii";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2016,Calendar.APRIL,15,20,27).getTime();
	}

	@Override
	public void migrate(Connection db, SqlDialect dialect, MigrationContext ctx) throws SQLException {
				
		// Needs every fragenkatalogid to name an existing catalog. The earlier catalog-reference
		// migration deletes or logs the rows that don't, and any logged row left in place makes
		// this statement fail.
		executeUpdate3(db, dialect, "ALTER TABLE antwortrange ADD CONSTRAINT antwortrange_fragenkatalog_ref FOREIGN KEY (fragenkatalogid) REFERENCES fragenkatalog (id)");

	}
	

}
