/*
 * Adds a pqsid column to linkedcatalogs. It also finds the fach 1 evaluation whose global
 * evaluation is named pubcatalogs and, for each of its pqsID parameters, inserts a pqsFachDefault
 * parameter with value ja under the same idx and lang. If no such evaluation exists, only the
 * column is added.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LinkPqsToCatalogs extends Migration
{
    @Override
    public String getName()
    {
        return "pqs2linkedcats";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2015, Calendar.FEBRUARY, 27, 18, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException
    {
        executeUpdate3(connection, sqlDialect, "ALTER TABLE linkedcatalogs ADD COLUMN pqsid INT");
        // Only the first returned row is used. The scalar subquery must yield at most one id, or
        // the database rejects the comparison.
        final ResultSet pubEval = executeQuery3(connection, sqlDialect, "SELECT id FROM evaluation WHERE fachid=1 AND globalevalid=(SELECT id FROM globalevaluation WHERE name='pubcatalogs')");

        if (pubEval.next())
        {
            final int pubEvalId = pubEval.getInt(1);
            PreparedStatement stmt = prepare(connection, sqlDialect, "SELECT idx,lang FROM resultparam WHERE keyrep='pqsID' AND evalid=?");
            stmt.setInt(1, pubEvalId);
            ResultSet rs = stmt.executeQuery();

            while (rs.next())
            {
                PreparedStatement upd = prepare(connection, sqlDialect, "INSERT INTO resultparam(keyrep,evalid,value,idx,lang) VALUES('pqsFachDefault',?,'ja',?,?)");
                upd.setInt(1, pubEvalId);
                // Example: a pqsID row with idx 2 and lang en produces a pqsFachDefault row with
                // idx 2, lang en and value ja.
                upd.setInt(2, rs.getInt(1));
                upd.setString(3, rs.getString(2));
                upd.executeUpdate();
            }
        }
    }
}
