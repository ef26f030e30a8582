package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

/**
 * Die Informationen aus der Fachspalte place gehen jetzt verloren.
 */
public class DropFachPlace extends Migration {
	@Override
	@NonNls
	public String getName() {
		return "drop_fach_place";
	}

	@Override
	public Date getDate() {
		// Months count from zero, so month 5 is June.
		return new GregorianCalendar(2018, 5, 15, 11, 0 ).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext)
			throws SQLException {
		executeUpdate3(connection,dialect, "ALTER TABLE fach DROP COLUMN place");
	}

}
