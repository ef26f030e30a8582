/*
 * Migration that empties the indikatorvalue table by deleting every row without a condition. The
 * table and its structure remain, and only the stored values are removed.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DeleteIndicatorValues201907 extends Migration {

    @Override
    public String getName() {
        return "deleteindicatorvalues201907";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2019,Calendar.JULY,22,15,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        executeUpdate3(connection,dialect, "DELETE FROM indikatorvalue");
    }
}
