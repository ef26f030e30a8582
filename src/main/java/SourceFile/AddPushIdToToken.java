/*
 * Adds a nullable pushid column of up to 500 characters to the token table. No default is set and
 * no existing row is changed, so existing tokens hold NULL there.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddPushIdToToken extends Migration {
    @Override
    public String getName() {
        return "add_pushid_to_token";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.JANUARY, 17, 12, 30).getTime();
    }

    @Override
    public void migrate(Connection conn, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException {
        executeUpdate3(conn, sqlDialect, "ALTER TABLE token ADD COLUMN pushid VARCHAR(500)");
    }
}
