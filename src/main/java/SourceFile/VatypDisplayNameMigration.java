/*
 * Adds a displayname column to vatyp, fills it from each row's name, and has the dialect index it.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * adds a display name to vatyp, initialised with the types name
 */
public class VatypDisplayNameMigration extends Migration {
	@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
	private static final Logger logger =Logger.getLogger(VatypDisplayNameMigration.class.getName());
	@Override
	public String getName() {
		return "vatyp_displayname";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014,Calendar.FEBRUARY,27,17,0).getTime();
	}

	@Override
	public void migrate(Connection db, SqlDialect dialect, MigrationContext ctx) throws SQLException {
		// add display name
		executeUpdate3(db, dialect,"ALTER TABLE vatyp ADD COLUMN displayname VARCHAR(30)");
		// Copying name into every existing row gives the new column a value, and the index is
		// created only after the column exists and has been filled.
		executeUpdate3(db, dialect,"UPDATE vatyp SET displayname=name");
		dialect.createIndex(db, "vatyp","displayname","VARCHAR(30)");
	}

}
