/*
 * Adds the notelabel and note columns to the frage table when notelabel is not yet present. It
 * detects the column from the metadata of a SELECT * on frage, and issues both ALTER TABLE
 * statements only when no column name matches notelabel case-insensitively. Running it again
 * therefore changes nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class AddNoteLabelColumns extends Migration
{
    public static final Logger LOGGER = Logger.getLogger(AddNoteLabelColumns.class.getName());

    @Override
    public String getName()
    {
        return "fix_notelabel";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2014, Calendar.MAY, 7, 17, 0).getTime();
    }

    @Override
    public String getDisplayName()
    {
        return "Hinweisspalten aufräumen";
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException
    {
        // The metadata is read from the result set itself, so the column check works even if frage
        // has no rows and next() returns false.
        ResultSet rs = executeQuery3(connection, dialect, "SELECT * FROM frage");
        rs.next();
        
        boolean gotColumn = false;
        int columns = rs.getMetaData().getColumnCount();
        // JDBC column indices start at 1, hence i + 1.
        for (int i = 0; i < columns; i++)
            if (rs.getMetaData().getColumnName(i + 1).equalsIgnoreCase("notelabel"))
            {
                gotColumn = true;
                break;
            }
        
        if (!gotColumn)
        {
            executeUpdate3(connection, dialect, "ALTER TABLE frage ADD COLUMN notelabel VARCHAR");
            executeUpdate3(connection, dialect, "ALTER TABLE frage ADD COLUMN note VARCHAR");
        }
    }
}
