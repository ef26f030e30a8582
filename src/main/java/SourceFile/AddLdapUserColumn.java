/*
 * Adds a BOOLEAN ldap column to benutzer through the dialect helper, with false as its default.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class AddLdapUserColumn extends Migration {
    @NonNls
    @Override
    public String getName() {
        return "addldapusercol";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2020, Calendar.APRIL, 27, 14, 0).getTime();
    }

    @Override
    public void migrate(Connection conn, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException {
        // The default is passed as SQL literal text, not as a Java boolean.
        sqlDialect.addColumnWithDefault(conn, "benutzer", "ldap", "BOOLEAN", "false");
    }
}
