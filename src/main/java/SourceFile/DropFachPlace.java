/*
 * Migration that runs a single ALTER TABLE through executeUpdate3 to remove the place column from
 * fach, with no step that copies its values beforehand.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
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
		return new GregorianCalendar(2018, Calendar.JUNE, 15, 11, 0 ).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext)
			throws SQLException {
		// No existence check comes before the drop, so the statement fails if fach has no place
		// column.
		executeUpdate3(connection,dialect, "ALTER TABLE fach DROP COLUMN place");
	}

}
