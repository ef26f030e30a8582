/*
 * Removes the tabletrunstatus column from veranstaltung, after dropping the tabletrunstatus_check
 * constraint through the dialect.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RemoveTabletstatusColMigration extends Migration {

    @Override
    public String getName() {
        return "remove_tabletstatus_col";
    }


    @Override
    public Date getDate() {
        return new GregorianCalendar(2021, Calendar.OCTOBER, 8, 15, 30).getTime();
    }


    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
        // The check constraint is removed before the column so that the ALTER TABLE that follows
        // runs with it gone.
        sqlDialect.dropConstraintIfExists(connection, "veranstaltung", "tabletrunstatus_check");
        executeUpdate3(connection, sqlDialect, "ALTER TABLE veranstaltung DROP COLUMN tabletrunstatus");


    }


}
