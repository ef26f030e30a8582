/*
 * Sets every shortlink urlinfix to 'login' and then renames that column to target, using SQL built
 * by the dialect.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class ShortlinkInfixToTargetMigration extends Migration {

    private final static Logger log = Logger.getLogger(ShortlinkInfixToTargetMigration.class.getName());


    @Override
    public String getName() {
        return "shortlink_infix_to_target";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.AUGUST, 7, 15, 30).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
        // The value has to be written before the rename, while the column still has its old name;
        // afterwards it is reachable only as target.
        executeUpdate3(connection, sqlDialect, "UPDATE shortlink SET urlinfix='login'");
        executeUpdate3(connection, sqlDialect, sqlDialect.renameColumnSql("shortlink", "urlinfix", "target"));
    }


}
