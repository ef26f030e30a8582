/*
 * Adds two binary BYTEA columns, tifffile and recfile, to the scans table under the migration name
 * scans_files, which differs from the class name.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddScanFileColumns extends Migration {

    @Override
    public String getName() {
        return "scans_files";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2013,Calendar.SEPTEMBER,26,12,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Existing scans rows keep NULL in both columns, since no default or backfill follows.
        executeUpdate3(connection,dialect,"ALTER TABLE scans ADD COLUMN tifffile BYTEA");
        executeUpdate3(connection,dialect,"ALTER TABLE scans ADD COLUMN recfile BYTEA");
    }
}
