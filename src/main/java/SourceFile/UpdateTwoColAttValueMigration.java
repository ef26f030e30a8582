/*
 * Sets att on every questionblockatt row with attid 'two.column.paper' to the text
 * Boolean.toString(true) gives.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class UpdateTwoColAttValueMigration extends Migration {


    @NonNls
    @Override
    public String getName() {
        return "update_two_col_att_value";
    }


    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.SEPTEMBER, 23, 9, 0).getTime();
    }

    
    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
        // Boolean.toString(true) yields "true", so every such row ends up with that value,
        // whatever it held before.
        executeUpdate3(connection, sqlDialect, "UPDATE questionblockatt SET att='" + Boolean.toString(true) + "' WHERE attid='two.column.paper'");
    }


}
