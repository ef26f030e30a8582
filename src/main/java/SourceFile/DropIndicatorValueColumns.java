/*
 * Empties indikatorvalue and removes the bestval and worstval columns added by
 * correctindicatorvalue.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DropIndicatorValueColumns extends Migration {
    @Override
    public String getName() {
        return "correctindicatorvalue2";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.AUGUST, 21, 18, 0).getTime();
    }

    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // Rows are deleted before the columns are dropped, so the table is empty after this
        // migration.
        executeUpdate3(con, dialect, "DELETE FROM indikatorvalue");
        executeUpdate3(con, dialect, "ALTER TABLE indikatorvalue DROP COLUMN bestval");
        executeUpdate3(con, dialect, "ALTER TABLE indikatorvalue DROP COLUMN worstval");
    }
}
