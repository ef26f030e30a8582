/*
 * Overwrites the German and English text of ErrorPage.errorMsg.noCommonLanguage, whatever the rows
 * currently hold.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ErrorPageMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_errorpage_2";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2020, Calendar.NOVEMBER, 20, 11, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // replaceValuePairs has no old-value condition, so customised texts are replaced too; the
        // {0} and {1} placeholders stay in for later formatting.
        replaceValuePairs(connection, dialect, "ErrorPage.errorMsg.noCommonLanguage",
                "Die {0} \"{1}\" und die zugeordneten Fragenkataloge haben keine gemeinsame Sprache.", "No common languages for {0} \"{1}\" and its associated catalogs.");
    }

}
