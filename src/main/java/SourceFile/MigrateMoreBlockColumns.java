/*
 * Turns the yes/no two-column paper setting of question blocks into a column count stored under a
 * new attribute id. 'true' becomes '2', 'false' becomes '1', and any other value keeps its text
 * but is still renamed.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class MigrateMoreBlockColumns extends Migration {

    private static final Logger LOGGER = Logger.getLogger(MigrateMoreBlockColumns.class.getName());

    @Override
    public String getName() {
        return "moreblockcolumns";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2022, Calendar.JULY, 21, 12, 0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {
        executeUpdate3(con, dialect, "UPDATE questionblockatt SET att='2' WHERE attid='two.column.paper' AND att ='true'");
        executeUpdate3(con, dialect, "UPDATE questionblockatt SET att='1' WHERE attid='two.column.paper' AND att ='false'");

        // Runs last because the two value updates select rows by the old attribute id and would
        // match nothing after the rename.
        executeUpdate3(con, dialect, "UPDATE questionblockatt SET attid='block.columns.paper' WHERE attid='two.column.paper'");
    }
}
