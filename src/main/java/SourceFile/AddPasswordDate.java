/*
 * Adds a passworddate TIMESTAMP column to benutzer. It has no default, so existing rows hold NULL
 * in it.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddPasswordDate extends Migration {
    @Override
    public String getName() {
        return "add_passworddate_to_user";
    }

    @Override
    public Date getDate() {
        // Calendar month fields are zero-based, so the named constant is used instead of a plain
        // number.
        return new GregorianCalendar(2023, Calendar.MAY, 9, 9, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException {
        executeUpdate3(connection, sqlDialect, "ALTER TABLE benutzer ADD COLUMN passworddate TIMESTAMP");
    }

}
