/*
 * Corrects the IndikatorList page name and moves three FragenList chooser messages and one
 * FrageResult message to new component keys.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ListsMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_lists";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.SEPTEMBER, 3, 16, 30).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Rewrites every IndikatorList. key prefix, plus the webbox table entries for the page and
        // its _help page.
        renamePages(connection, dialect, "IndikatorList", "IndicatorList");
        // Moved keys no longer start with FragenList., so a deletePages call on that page would
        // not remove them.
        renameKeyrep(connection, dialect, "FragenList.choose.dozent", "QuestionComponent.choose.dozent");
        renameKeyrep(connection, dialect, "FragenList.choose.iterating.dozent", "QuestionComponent.choose.iterating.dozent");
        renameKeyrep(connection, dialect, "FragenList.choose.tutor", "QuestionComponent.choose.tutor");
        renameKeyrep(connection, dialect, "FrageResult.multiselect", "ErgebnisPage.multiselect");

    }
}
