/*
 * On a database for which Initializer.isZensusDatabase reports true, sets shortlink target to 'sl'
 * for rows whose target is 'login' or 'wahl'.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ShortlinkFixZensusTargetMigration extends Migration {

    
    @Override
    public String getName() {
        return "shortlink_fix_zensus_target";
    }

    
    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.AUGUST, 16, 13, 0).getTime();
    }

   
    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {

        if (!Initializer.isZensusDatabase(connection)) {
            return;
        }

        // Rows with any other target value keep it.
        executeUpdate3(connection, sqlDialect, "UPDATE shortlink SET target='sl' WHERE target='login' OR target='wahl'");
    }


    
}
