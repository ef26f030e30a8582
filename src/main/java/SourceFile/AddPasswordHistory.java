/*
 * Adds a passwordhistory column of up to 1000 characters to benutzer. It is nullable and has no
 * default, so every existing user starts with NULL, and this migration writes nothing into it.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddPasswordHistory extends Migration {
    @Override
    public String getName() {
        return "add_passwordhistory_to_user";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.MAY, 10, 10, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException {
        executeUpdate3(connection, sqlDialect, "ALTER TABLE benutzer ADD COLUMN passwordhistory VARCHAR(1000)");
    }
}
