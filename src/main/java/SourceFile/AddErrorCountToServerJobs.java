/*
 * Adds an errorcount INT column to the serverjob table, with the SQL run through the dialect.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddErrorCountToServerJobs extends Migration
{
    @Override
    public String getName()
    {
        return "add_errorcount_to_serverjobs";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2021,Calendar.JULY,6,14,0).getTime();
    }

    @Override
    public void migrate(Connection c, SqlDialect dialect, MigrationContext migrationContext) throws SQLException
    {
        // No default or NOT NULL is given, so jobs already in serverjob get NULL in the new
        // column.
        executeUpdate3(c, dialect, "ALTER TABLE serverjob ADD COLUMN errorcount INT");
    }
}
