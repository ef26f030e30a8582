/*
 * Adds three free-text columns, free1 to free3, to the category table, each typed VARCHAR(MAX),
 * under a fixed migration name and a fixed point in time.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddFreeColumnsToCategory extends Migration {

    @Override
    public String getName() {
        return "add_free_columns_to_category";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.MARCH, 29, 12,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // The columns are added one statement at a time in numeric order, all with the same
        // unbounded type and no default, so existing category rows hold NULL in each.
        executeUpdate3(connection,dialect,"ALTER TABLE category ADD COLUMN free1 VARCHAR(MAX)");
        executeUpdate3(connection,dialect,"ALTER TABLE category ADD COLUMN free2 VARCHAR(MAX)");
        executeUpdate3(connection,dialect,"ALTER TABLE category ADD COLUMN free3 VARCHAR(MAX)");
    }
}
