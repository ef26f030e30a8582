/*
 * Renames the ShutdownInfo page to ShutdownInfoComponent in the resultparam keys and in the page
 * columns of both webbox tables, including the _help entry in pagetowebbox.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ShutdownMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_shutdown";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.JUNE, 24, 16, 30).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        renamePages(connection, dialect, "ShutdownInfo", "ShutdownInfoComponent");
    }
}
