/*
 * Converts every BINARY column in the PUBLIC schema to LONGVARBINARY, but only on connections that
 * Initializer.isKlausConnection accepts. migrate first reads all matching table and column pairs
 * from information_schema.system_columns into a map keyed by table name. Only after that does it
 * issue one ALTER TABLE per column.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryColumnToLongVarBinaryUpgrade extends Migration {

    @Override
    public String getName() {
        return "upgrade_old_klaus_file_2";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2026,Calendar.MARCH,17,15,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Any other connection skips the step entirely, so nothing is queried or altered there.
        if(!Initializer.isKlausConnection(connection)){
            return;
        }
        Map<String, List<String>> binaryColumnMap = new HashMap<String, List<String>>();
        ResultSet rsCols = executeQuery3(connection,
                dialect, "SELECT table_name, column_name FROM information_schema.system_columns " +
                        "WHERE table_schem='PUBLIC' AND type_name='BINARY'");
        while(rsCols.next()){
            // computeIfAbsent creates the column list the first time a table name appears, so two
            // BINARY columns of the same table share one list.
            binaryColumnMap.computeIfAbsent(rsCols.getString(1), (s) -> new ArrayList<>())
                    .add(rsCols.getString(2));
        }
        for(Map.Entry<String,List<String>> tabs : binaryColumnMap.entrySet()){
            String table = tabs.getKey();
            for(String col : tabs.getValue()){
                // Table and column names are concatenated unquoted, exactly as the catalog
                // reported them.
                executeUpdate3(connection,dialect, "ALTER TABLE "+table+" " +
                        "ALTER COLUMN "+col+" SET DATA TYPE LONGVARBINARY");
            }
        }
    }
}
