/*
 * Creates failedlogins, holding an IP address and a timestamp per row, and indexes it by IP
 * address.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CreateFailedloginsTable extends Migration {
    @Override
    public String getName() {
        return "create_failedlogins_table";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.MARCH, 13, 13, 0).getTime();
    }

    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        executeUpdate3(con, dialect, "CREATE TABLE failedlogins (" +
                "   ipaddress VARCHAR(100) NOT NULL," +
                "   timestmp TIMESTAMP NOT NULL)"
        );

        // The table has no primary key, so repeated failures from one address are separate rows;
        // the index serves lookups by ipaddress.
        executeUpdate3(con, dialect, "CREATE INDEX failedlogins_ip_index ON failedlogins(ipaddress)");
    }
}
