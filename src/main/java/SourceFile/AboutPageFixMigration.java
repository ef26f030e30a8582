/*
 * Registers a migration that removes the message rows keyed exactly AboutPage.contenttitle from
 * resultparam, using the deleteParams helper inherited from WebmessageMigration.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AboutPageFixMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_fix_aboutpage";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2020, Calendar.JANUARY, 16, 16, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // The match is exact, so other AboutPage keys stay.
        deleteParams(connection, dialect, "AboutPage.contenttitle");
    }

}
