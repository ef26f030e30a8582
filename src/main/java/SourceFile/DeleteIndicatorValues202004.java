/*
 * Migration that runs the same unconditional DELETE as DeleteIndicatorValues201907, under its own
 * name and timestamp. When it runs, indikatorvalue is emptied again.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DeleteIndicatorValues202004 extends Migration {
    @Override
    public String getName() {
        return "deleteindicatorvalues202004";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2020,Calendar.APRIL,23,14,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext mc) throws SQLException {
        executeUpdate3(connection, sqlDialect, "DELETE FROM indikatorvalue");
    }
}
