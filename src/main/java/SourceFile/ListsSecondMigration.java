/*
 * Removes the FragenList page: its resultparam keys and its entries in both page-to-webbox tables.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ListsSecondMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_lists_2";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.SEPTEMBER, 2, 16, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Matches keys by the prefix FragenList., and also removes the _help page entry in
        // pagetowebbox.
        deletePages(connection, dialect, "FragenList");
    }

}
