/*
 * Adds a nullable note column of up to 150 characters to benutzer.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddNoteToUser extends Migration
{
    @Override
    public String getName()
    {
        return "addnotetouser";
    }

    @Override
    public Date getDate()
    {
        // The month argument is zero-based, so 12 is one past the last month. The lenient calendar
        // carries it into the first month of the following year.
        return new GregorianCalendar(2016,12,3,16,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException
    {
        executeUpdate3(connection, sqlDialect, "ALTER TABLE benutzer ADD COLUMN note VARCHAR(150)");
    }
}
