/*
 * Appends a {0} placeholder to EvalPage.info.message where it is missing, moves the too-few-votes
 * message under ErrorPage and drops an unused result message.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FeedbackMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_feedback";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.SEPTEMBER, 25, 15, 30).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Values already ending in {0} are skipped, so "Info" becomes "Info {0}" and a second run
        // leaves it as it is.
        transformMatchingValues(connection, dialect, "EvalPage.info.message",
                value -> !value.endsWith("{0}"),
                value -> value.concat(" {0}"));

        renameKeyrep(connection, dialect, "ErgebnisPage.tooFewVotes", "ErrorPage.errorMsg.tooFewVotes");

        deleteParams(connection, dialect, "ErgebnisPage.resultsUnpublic");
    }

}
