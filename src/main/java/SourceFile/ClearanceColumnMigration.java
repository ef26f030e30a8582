/*
 * Adds a nullable BOOLEAN clearance column to imagecomment; existing rows get no value.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * adds clearance column to imagecomment table
 */
public class ClearanceColumnMigration extends Migration {
	@Override
	public String getName() {
		return "clearance_ic";
	}

	@Override
	public Date getDate() {
		// GregorianCalendar uses the JVM's default time zone, so the returned instant differs
		// between hosts in different zones.
		return new GregorianCalendar(2016,Calendar.JULY,10,12,0).getTime();
	}

	@Override
	public void migrate(Connection db, SqlDialect dialect, MigrationContext ctx) throws SQLException {
		executeUpdate3(db, dialect, "ALTER TABLE imagecomment ADD COLUMN clearance BOOLEAN");
	}

}
