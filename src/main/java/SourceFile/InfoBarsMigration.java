/*
 * Moves the questionnaire and evaluation info bar messages to new key names and deletes keys that
 * are no longer used. The FrageBogenInfo page rename runs first, and every later call in that
 * block uses the new QuestionnaireInfoBar prefix, so those steps depend on this order.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class InfoBarsMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_infobars";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.SEPTEMBER, 3, 16, 40).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Besides the resultparam keys, this rewrites the page entries in evalpagetowebbox and
        // pagetowebbox, including the page name with a _help suffix.
        renamePages(connection, dialect, "FrageBogenInfo", "QuestionnaireInfoBar");
        // Needs the rename above, because the old FrageBogenInfo.poll.nr key no longer exists at
        // this point.
        renameKeyrep(connection, dialect, "QuestionnaireInfoBar.poll.nr", "QuestionnaireInfoBar.poll.no");
        deleteParams(connection, dialect, "QuestionnaireInfoBar.tutor");
        deleteParams(connection, dialect, "QuestionnaireInfoBar.additional.lecturers");
        deleteParams(connection, dialect, "QuestionnaireInfoBar.lecturer");
        deleteParams(connection, dialect, "QuestionnaireInfoBar.minutes");
        deleteParams(connection, dialect, "QuestionnaireInfoBar.questionnaires");
        deleteParams(connection, dialect, "QuestionnaireInfoBar.questions");
        deleteParams(connection, dialect, "QuestionnaireInfoBar.time");

        // These keys move one at a time with exact matches, so other EvalPage keys keep their
        // prefix and no webbox table is touched.
        renameKeyrep(connection, dialect, "EvalPage.answered.items", "EvalInfoBar.answered.items");
        renameKeyrep(connection, dialect, "EvalPage.comments", "EvalInfoBar.comments");
        renameKeyrep(connection, dialect, "EvalPage.current.status", "EvalInfoBar.current.status");
        renameKeyrep(connection, dialect, "EvalPage.eval.finished", "EvalInfoBar.eval.finished");
        renameKeyrep(connection, dialect, "EvalPage.eval.prepare", "EvalInfoBar.eval.prepare");
        renameKeyrep(connection, dialect, "EvalPage.eval.run", "EvalInfoBar.eval.run");
        renameKeyrep(connection, dialect, "EvalPage.input.questionnaires", "EvalInfoBar.input.questionnaires");
        renameKeyrep(connection, dialect, "EvalPage.polls", "EvalInfoBar.polls");
        renameKeyrep(connection, dialect, "EvalPage.information", "EvalInfoBar.information");
        renameKeyrep(connection, dialect, "EvalPage.resultpdfs", "ResultDocuments.title");
    }
}
