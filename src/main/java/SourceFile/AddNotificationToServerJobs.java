/*
 * Adds a notification text column to the serverjob table, with the SQL run through the dialect.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddNotificationToServerJobs extends Migration
{
    @Override
    public String getName()
    {
        return "add_notification_to_serverjobs";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2021,Calendar.SEPTEMBER,21,15,0).getTime();
    }

    @Override
    public void migrate(Connection c, SqlDialect dialect, MigrationContext migrationContext) throws SQLException
    {
        // No default is given, so jobs that already exist hold NULL in the new column until it is
        // written.
        executeUpdate3(c, dialect, "ALTER TABLE serverjob ADD COLUMN notification VARCHAR(MAX)");
    }
}
