/*
 * On dialects whose supportsIfExists returns true, finds every PUBLIC-schema CHARACTER VARYING
 * column with a maximum length of at least 32768 and below 16000000. Each such column is changed
 * to LONGVARCHAR with one ALTER TABLE while the result set is iterated. Other dialects skip the
 * step.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VarCharToLongVarCharUpgrade extends Migration {

    private static final Logger LOGGER = Logger.getLogger(VarCharToLongVarCharUpgrade.class.getName());

    @Override
    public String getName() {
        return "hsql_var_char";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2014, Calendar.APRIL, 25,12,58).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // supportsIfExists is the only check that decides whether this step runs.
        if(!dialect.supportsIfExists()){
            return;
        }
        PreparedStatement ps = connection.prepareStatement("SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE " +
                "TABLE_SCHEMA = 'PUBLIC' AND DATA_TYPE = " +
                "'CHARACTER VARYING' AND CHARACTER_MAXIMUM_LENGTH >= 32768 AND CHARACTER_MAXIMUM_LENGTH < 16000000 ORDER BY TABLE_NAME");
        ResultSet rsVarCharCols = ps.executeQuery();
        while (rsVarCharCols.next()){
            String tableName = rsVarCharCols.getString(1);
            String columnName = rsVarCharCols.getString(2);
            LOGGER.log(Level.INFO,"updating "+tableName+"."+columnName+" to LONGVARCHAR");
            // Each column gets its own Statement, and the change is logged at INFO level before
            // the ALTER runs.
            Statement statement = connection.createStatement();
            statement.executeUpdate("ALTER TABLE "+tableName+" ALTER COLUMN "+columnName+" LONGVARCHAR");
        }
    }

}
