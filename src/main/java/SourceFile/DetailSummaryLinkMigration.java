/*
 * Updates the German and English text of ResultLink.detailsummary, changing each language row only
 * when it still holds the expected old text.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DetailSummaryLinkMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_detailsummarylink";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.NOVEMBER, 21, 14, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Arguments go German old, German new, English old, English new.
        setLanguageValues(connection, dialect, "ResultLink.detailsummary",
                "Gesamtauswertung", "Gesamt",
                "Detail summary", "Summary");
    }
}
