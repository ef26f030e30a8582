package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddScanFileColumns extends Migration {

    @Override
    public String getName() {
        return "scans_files";
    }

    @Override
    public Date getDate() {
        // GregorianCalendar months are zero-based, so month 8 here is September, not August.
        return new GregorianCalendar(2013,8,26,12,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Both columns are added without a default, so existing scans rows get NULL in them.
        executeUpdate3(connection,dialect,"ALTER TABLE scans ADD COLUMN tifffile BYTEA");
        executeUpdate3(connection,dialect,"ALTER TABLE scans ADD COLUMN recfile BYTEA");
    }
}
