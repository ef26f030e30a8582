/*
 * Moves two browser warning messages from the Fragebogen key prefix to BrowserWarningPanel and
 * drops the matching ZensusBorder keys. Every step is a single-key helper of WebmessageMigration.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BrowserWarningsMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_browserwarnings";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.NOVEMBER, 30, 14, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // renameKeyrep keeps each row's language and value and changes only the keyrep; a missing
        // source key updates nothing.
        renameKeyrep(connection, dialect, "Fragebogen.enable_javascript", "BrowserWarningPanel.enable_javascript");
        renameKeyrep(connection, dialect, "Fragebogen.oldbrowser", "BrowserWarningPanel.oldbrowser");
        deleteParams(connection, dialect, "ZensusBorder.enable_javascript");
        deleteParams(connection, dialect, "ZensusBorder.oldbrowser");
    }
}
