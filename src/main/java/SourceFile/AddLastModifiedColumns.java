/*
 * Adds a lastmodified timestamp column to five tables, stamps every existing row with one current
 * time read from the database, and then makes the column NOT NULL. Filling the rows first is what
 * lets the NOT NULL change succeed. The syntax of that change depends on whether the dialect
 * supports check constraints.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddLastModifiedColumns extends Migration
{
    @Override
    public String getName()
    {
        return "add_last_modified_cols";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2017, Calendar.MAY, 26, 10, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException
    {
        // The time comes from the database rather than the JVM clock. It is read once, so all five
        // tables get the same value.
        final ResultSet res = connection.createStatement().executeQuery(Initializer.getDbmsSettings().getCurrentTimestampQuery());
        if (!res.next())
        {
            throw new IllegalStateException("could not query DB for current timestamp");
        }
        final Timestamp curTime = res.getTimestamp(1);

        addLastModifiedColumn(connection, sqlDialect, "evalimage", curTime);
        addLastModifiedColumn(connection, sqlDialect, "documents", curTime);
        addLastModifiedColumn(connection, sqlDialect, "resultparam", curTime);
        addLastModifiedColumn(connection, sqlDialect, "questionimage", curTime);
        addLastModifiedColumn(connection, sqlDialect, "questionnare", curTime);
    }

    /**
     * The order matters: add the column as nullable, fill it, then tighten it. Setting NOT NULL
     * before the UPDATE would fail on any table that already has rows.
     */
    private void addLastModifiedColumn(Connection connection, SqlDialect sqlDialect, String table, Timestamp curTime) throws SQLException
    {
        executeUpdate3(connection, sqlDialect, "ALTER TABLE " + table + " ADD COLUMN lastmodified TIMESTAMP");

        try (PreparedStatement stmt = connection.prepareStatement("UPDATE " + table + " SET lastmodified=?"))
        {
            stmt.setTimestamp(1, curTime);
            stmt.executeUpdate();
        }

        // Dialects that report check-constraint support get the form that restates the type; all
        // others get SET NOT NULL.
        if (sqlDialect.supportsCheckConstraints())
        {
            executeUpdate3(connection, sqlDialect, "ALTER TABLE " + table + " ALTER COLUMN lastmodified TIMESTAMP NOT NULL");
        }
        else
        {
            executeUpdate3(connection, sqlDialect, "ALTER TABLE " + table + " ALTER COLUMN lastmodified SET NOT NULL");
        }
    }
}
