/*
 * Adds an integer column failedlogins to the benutzer table under the name addfailedlogin. No
 * default is set, so existing rows hold NULL there.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class FailedLoginMigration extends Migration {
    private static final Logger logger =
            Logger.getLogger(FailedLoginMigration.class.getName());

    @Override
    @NonNls
    public String getName() {
        // The name and timestamp are constants, so every call returns the same values.
        return "addfailedlogin";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2013,GregorianCalendar.JUNE,4,22,0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext ctx) throws SQLException {
        executeUpdate3(con, dialect,"ALTER TABLE benutzer ADD COLUMN failedlogins INT");
    }
}
