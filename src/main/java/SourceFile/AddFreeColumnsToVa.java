/*
 * Adds five plain VARCHAR columns, free6 through free10, to the veranstaltung table, one ALTER
 * statement per column, under a fixed migration name and timestamp.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class AddFreeColumnsToVa extends Migration {
    private static final Logger LOGGER = Logger.getLogger(AddFreeColumnsToVa.class.getName());

    @Override
    public String getName() {
        return "add_free_columns_to_va";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2016,Calendar.JULY,21,10,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Numbering runs from free6 to free10 with no gaps, and each column is declared as plain
        // VARCHAR without a length, unlike the sized columns elsewhere in these migrations.
        executeUpdate3(connection,dialect,"ALTER TABLE veranstaltung ADD COLUMN free6 VARCHAR");
        executeUpdate3(connection,dialect,"ALTER TABLE veranstaltung ADD COLUMN free7 VARCHAR");
        executeUpdate3(connection,dialect,"ALTER TABLE veranstaltung ADD COLUMN free8 VARCHAR");
        executeUpdate3(connection,dialect,"ALTER TABLE veranstaltung ADD COLUMN free9 VARCHAR");
        executeUpdate3(connection,dialect,"ALTER TABLE veranstaltung ADD COLUMN free10 VARCHAR");
    }
}
