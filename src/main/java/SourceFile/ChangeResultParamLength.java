/*
 * Widens the resultparam.value column to NVARCHAR(max) NOT NULL, but only on SQL Server; on every
 * other dialect migrate does nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class ChangeResultParamLength extends Migration {

    @Override
    @NonNls
    public String getName() {
        return "change_resultparam_value_length";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2016, Calendar.MAY, 5, 17, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
        // Other dialects skip this block, so their resultparam.value column definition stays as it
        // was.
        if (dialect instanceof SqlServerDialect) {
            connection.createStatement().executeUpdate("ALTER TABLE resultparam ALTER COLUMN value NVARCHAR(max) NOT NULL"); //$NON-NLS-1$
        }
    }
}
