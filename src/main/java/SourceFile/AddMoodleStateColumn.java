/*
 * Adds an integer moodlestate column to the wurdebenutzt table, then sets its default to 0 through
 * the dialect.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class AddMoodleStateColumn extends Migration {
    @Override
    public @NonNls
    String getName() {
        return "moodlecallback";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2016, Calendar.FEBRUARY, 14, 12, 00).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
        executeUpdate3(con, dialect, "ALTER TABLE wurdebenutzt ADD COLUMN moodlestate INT");
        // The default is set only after the column exists; the plain ALTER above leaves rows that
        // are already there without a value.
        dialect.setColumnDefault(con, "wurdebenutzt", "moodlestate", "INT", 0);

    }
}
