/*
 * Adds two nullable DOUBLE PRECISION columns, refvalue and maxdiff, to indikator.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddIndicatorRefValue extends Migration {
    
    @Override
    public String getName() {
        return "addindicatorrefvalue";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015,Calendar.OCTOBER,10,19,30).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Neither column gets a default, so existing indikator rows hold NULL in both after the
        // migration.
        executeUpdate3(connection,dialect, "ALTER TABLE indikator ADD COLUMN refvalue DOUBLE PRECISION");
        executeUpdate3(connection,dialect,"ALTER TABLE indikator ADD COLUMN maxdiff DOUBLE PRECISION");
    }
}
