package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class DeleteIndicatorValues201907 extends Migration {

    @Override
    public String getName() {
        return "deleteindicatorvalues201907";
    }

    @Override
    public Date getDate() {
        // Months count from zero, so month 6 is July.
        return new GregorianCalendar(2019,6,22,15,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Deletes every row in indikatorvalue, without any condition.
        executeUpdate3(connection,dialect, "DELETE FROM indikatorvalue");
    }
}
