/*
 * Creates a plain index on the frageid column of each of four tables, for lookups and joins by
 * that column.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class QuestionIdIndices extends Migration
{

    @Override
    public String getName()
    {
        return "questionid_indices";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2013, Calendar.JUNE, 3, 16, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException
    {
        // The statements carry no IF NOT EXISTS, so none of the four index names may already be
        // taken. Each index is created in its own statement, in the order listed.
        executeUpdate3(connection, sqlDialect, "CREATE INDEX rawdata_frageid_index ON rawdata(frageid)");
        executeUpdate3(connection, sqlDialect, "CREATE INDEX kommentar_frageid_index ON kommentar(frageid)");
        executeUpdate3(connection, sqlDialect, "CREATE INDEX imagecomment_frageid_index ON imagecomment(frageid)");
        executeUpdate3(connection, sqlDialect, "CREATE INDEX indikatortofragen_frageid_index ON indikatortofragen(frageid)");
    }
}
