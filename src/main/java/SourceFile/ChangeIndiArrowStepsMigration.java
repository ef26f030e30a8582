/*
 * Rewrites stored arrow step counts: for each resultparam row keyed dkArrSteps or meirArrSteps, it
 * reads the integer value and writes back twice that value minus one. Each update finds its row by
 * evaluation id, key, index and language. One select and one update statement are prepared once
 * and reused for both keys, with only the key parameter swapped between passes.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class ChangeIndiArrowStepsMigration extends Migration {
    @Override
    @NonNls
    public String getName() {
        return "change_indi_arrow_steps";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2017, Calendar.OCTOBER, 28, 18, 0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext ctx)
            throws SQLException {
        PreparedStatement selectStatement = prepare(con, dialect, "SELECT evalid, value, idx, lang" +
                                                                  " FROM resultparam WHERE " +
                                                                  "keyrep=?");
        PreparedStatement updateStatement = prepare(con, dialect,
                                                    "UPDATE resultparam SET value=? WHERE " +
                                                    "evalid=? AND keyrep=? AND idx=? AND lang=?");
        // Parameter 3 of the update and parameter 1 of the select both hold the key, so they are
        // set once per key rather than once per row.
        for (String key : new String[]{"dkArrSteps", "meirArrSteps"}) {
            updateStatement.setString(3, key);
            selectStatement.setString(1, key);
            ResultSet rs = selectStatement.executeQuery();
            while (rs.next()) {
                int evalId = rs.getInt("evalid");
                String value = rs.getString("value");
                int idx = rs.getInt("idx");
                String lang = rs.getString("lang");
                // Values that are not integers, including null (which parseInt also rejects with
                // NumberFormatException), are skipped, so those rows keep their old text.
                int x;
                try {
                    x = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    continue;
                }

                //new step count is 2 * old - 1
                updateStatement.setString(1, String.valueOf(x * 2 - 1));
                // Worked values: 3 becomes 5, 1 stays 1, 0 becomes -1; evalid, key, idx and lang
                // together select the same row that was read.
                updateStatement.setInt(2, evalId);
                updateStatement.setInt(4, idx);
                updateStatement.setString(5, lang);
                updateStatement.executeUpdate();
            }
        }
    }
}
