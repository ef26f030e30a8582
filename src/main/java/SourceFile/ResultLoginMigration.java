/*
 * Adds final punctuation to the result login success message and replaces the short already-sent
 * message with a longer one, in German and English.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ResultLoginMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_resultlogin";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2021, Calendar.JULY, 23, 15, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Each language row is updated only if it equals the old text exactly; a row that differs
        // even by a trailing period is left alone.
        setLanguageValues(connection, dialect, "ResultLoginPage.sendmail.success", "E-Mail wurde zugestellt", "E-Mail wurde zugestellt.", "E-Mail has been sent", "E-mail has been sent.");
        // One call covers both languages, passing the old text and then the new text for each.
        setLanguageValues(connection, dialect, "ResultLoginPage.token.already.sent", "Es wurde bereits eine E-Mail mit noch immer gültigem Link gesendet", "Es wurde bereits vor Kurzem eine E-Mail mit noch immer gültigem Link gesendet. Prüfen Sie Ihren Posteingang, oder versuchen Sie es später erneut.", "An E-Mail with still valid link has already been sent", "An e-mail with a still valid link has already been sent quite recently. Please check your mail account or try again later.");
    }

}
