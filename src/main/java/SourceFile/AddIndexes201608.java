/*
 * Calls the dialect's setColumnDefaultImpl for two single columns, pendingdata.pendingid and
 * rawdataperson.personid, each under its own name and with no expression template.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddIndexes201608 extends Migration {

    @Override
    public String getName() {
        return "addindexes201608";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2016,Calendar.SEPTEMBER,19,14,00).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // No drop comes before these calls, unlike AddIndexes201503 and AddIndexes201505, which
        // drop a name first.
        dialect.setColumnDefaultImpl(connection,"pendingdata_pendingid_idx", "pendingdata","pendingid",null);
        dialect.setColumnDefaultImpl(connection,"rawdataperson_personid_idx", "rawdataperson","personid",null);
    }
}
