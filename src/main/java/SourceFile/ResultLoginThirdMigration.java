/*
 * Rewrites the result login success message to a conditional wording and removes four result login
 * messages that are no longer shown.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ResultLoginThirdMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_resultlogin_3";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.MAY, 16, 10, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Covers rows holding the text written by ResultLoginMigration; a row that matches here no
        // longer matches the next call's old value.
        setLanguageValues(connection, dialect, "ResultLoginPage.sendmail.success", "E-Mail wurde zugestellt.", "Die E-Mail wurde versandt, falls genau eine nicht archivierte Lehrperson mit dieser E-Mail-Adresse eingetragen ist.", "E-mail has been sent.", "E-mail has been sent, if there is exactly one non-archived person with this E-Mail address.");
        // Covers a second possible old wording of the same key, so both earlier states end at the
        // same new text, and any other text stays unchanged.
        setLanguageValues(connection, dialect, "ResultLoginPage.sendmail.success", "Die E-Mail wurde versandt, falls eine Lehrperson mit dieser E-Mail-Adresse eingetragen ist.", "Die E-Mail wurde versandt, falls genau eine nicht archivierte Lehrperson mit dieser E-Mail-Adresse eingetragen ist.", "E-mail has been sent, if there is a person with this E-Mail adress.", "E-mail has been sent, if there is exactly one non-archived person with this E-Mail address.");
        deleteParams(connection, dialect, "ResultLoginPage.no.persons.found");
        deleteParams(connection, dialect, "ResultLoginPage.no.vas.for.person");
        deleteParams(connection, dialect, "ResultLoginPage.sendmail.fail");
        // Also removes the key whose text ResultLoginMigration rewrote.
        deleteParams(connection, dialect, "ResultLoginPage.token.already.sent");
    }

}
