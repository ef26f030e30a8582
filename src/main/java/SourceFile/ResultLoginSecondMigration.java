/*
 * Changes the German text of Rahmen.results.login when it still holds the expected old value.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ResultLoginSecondMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_resultlogin_2";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2022, Calendar.NOVEMBER, 8, 13, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // The English old and new texts are equal, so that row's update changes no content.
        setLanguageValues(connection, dialect, "Rahmen.results.login", "Auswertungslogin", "Auswertungszugang", "Result login", "Result login");
    }
}
