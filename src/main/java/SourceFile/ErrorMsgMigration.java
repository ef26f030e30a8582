/*
 * Cleans up ErrorPage error message keys: one archived-token message gets a new key, and a long
 * list of messages is removed from resultparam. Each call is an independent single-statement
 * update or delete on exact key names, so the order of the deletes does not change the result.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ErrorMsgMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_errorpage_errormsg";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.DECEMBER, 4, 8, 30).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Running this before the deletes has no effect on them, because deleteParams matches
        // keyrep exactly; removing ErrorPage.errorMsg.tokenInvalid below leaves any key that only
        // starts with that name untouched.
        renameKeyrep(connection, dialect, "ErrorPage.errorMsg.tokenInvalid.archived", "ErrorPage.errorMsg.tokenNotValid.archived");

        // Each name is compared exactly, with no LIKE pattern, so a missing key deletes zero rows
        // and raises no error.
        deleteParams(connection, dialect, "ErrorPage.errorMsg.could.not.submit.questionnaire");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.evalNotAccessible");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.evalNotRunning");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.invalidCheckSum");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.invalidDateParameter");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.invalidDistribution");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.invalidNumberOfParameters");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.link.outdated");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.maintenance.pending");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.needUrlParams");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.noHelpPage");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.notActivated");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.parameterXisInvalid");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.personDoesNotExist");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.personWithIdDoesNotExist");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.resultsNotAvailableFromWhereYouAre");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.resultsNotYetAvailable");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.tapestry.import.necessary");
        // Deletes only this exact key; the archived variant was already moved to
        // tokenNotValid.archived above.
        deleteParams(connection, dialect, "ErrorPage.errorMsg.tokenInvalid");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.tokenInvalidForEval");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.tryLater");
        deleteParams(connection, dialect, "ErrorPage.errorMsg.vlDoesNotExist");
    }

}
