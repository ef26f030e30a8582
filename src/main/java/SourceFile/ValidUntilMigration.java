/*
 * Adds a TIMESTAMP column validuntil to benutzer. No default is set, so existing users hold NULL
 * there.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class ValidUntilMigration extends Migration {

    @Override
    public String getName() {
        return "add_validuntil_to_user";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023,GregorianCalendar.JUNE,16,15,0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext ctx) throws SQLException {
        executeUpdate3(con, dialect,"ALTER TABLE benutzer ADD COLUMN validuntil TIMESTAMP");
    }
}
