/*
 * Renames several pages' message keys to new component names and adjusts two confirmation texts in
 * German and English. Each renamePages call rewrites the key prefix in resultparam and the page
 * name in evalpagetowebbox and pagetowebbox.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChangedPagesMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_changed_pages";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.SEPTEMBER, 3, 16, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        renamePages(connection, dialect, "ConfirmPage", "ZensusConfirmPage");
        // Runs after the rename, so it targets the key under its new ZensusConfirmPage prefix.
        deleteParams(connection, dialect, "ZensusConfirmPage.for");
        // A row is changed only when its current text equals the given old value, so edited texts
        // are kept.
        setLanguageValues(connection, dialect, "ZensusConfirmPage.confirmation",
                "Bestätigung", "Bestätigung für $$veranstaltung$$",
                "Confirmation", "Confirmation for $$veranstaltung$$");
        setLanguageValues(connection, dialect, "ZensusConfirmPage.number.usages",
                "Verbleibende Bewertungen:", "Verbleibende Bewertungen: {0}",
                "Remaining usages:", "Remaining usages: {0}");

        renamePages(connection, dialect, "EvalChoicePage", "EazmEvalChoicePage");
        renamePages(connection, dialect, "ResultCommentField", "EazmCommentPanel");
        renamePages(connection, dialect, "ResultClearingField", "EazmClearingPanel");
    }
}
