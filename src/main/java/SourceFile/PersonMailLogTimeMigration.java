/*
 * Turns the personmaillog logparameter column from a rawdata id into a timestamp. A new timerep
 * column is filled, per logged id, with the later of the newest created and newest calculated
 * times in rawdatastate. Then the old column is dropped and timerep takes its name. The three
 * statements are prepared once and rebound per row; ids without a usable state time keep a null
 * timerep.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class PersonMailLogTimeMigration extends Migration {
    public static final Logger LOGGER = Logger.getLogger(PersonMailLogTimeMigration.class.getName());

    @Override
    public @NonNls String getName() {
        return "convert_personmaillog";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.APRIL, 30, 13, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        executeUpdate3(connection, dialect, "ALTER TABLE personmaillog ADD COLUMN timerep TIMESTAMP");

        PreparedStatement psSelPersMail = prepare(connection, dialect,"SELECT logparameter FROM personmaillog WHERE logparameter IS NOT NULL");
        PreparedStatement psSelRawState = prepare(connection, dialect,"SELECT MAX(created), MAX(calculated) FROM rawdatastate WHERE rawid=?");
        PreparedStatement psUpdPersMail = prepare(connection, dialect,"UPDATE personmaillog SET timerep=? WHERE logparameter=?");
        try(ResultSet rs = psSelPersMail.executeQuery()) {
            while (rs.next()) {
                // logparameter is read as an integer rawdata id, and the update matches on that
                // same value.
                int rawID = rs.getInt(1);
                psSelRawState.setInt(1, rawID);
                try(ResultSet rs1 = psSelRawState.executeQuery()) {
                    // An aggregate without GROUP BY yields one row even when no rawdatastate row
                    // matches, with both maxima null, so the null check below is what skips such
                    // ids.
                    if(!rs1.next()) {
                        continue;
                    }
                    Timestamp max1 = rs1.getTimestamp(1);
                    Timestamp max2 = rs1.getTimestamp(2);
                    if(max1 != null) { // this should always be the case
                        // Takes the later time, falling back to max1 when max2 is null; for
                        // created 10:00 and calculated 10:05 the result is 10:05.
                        Timestamp max = max2 == null ? max1 : max1.after(max2) ? max1 : max2;
                        psUpdPersMail.setTimestamp(1, max);
                        psUpdPersMail.setInt(2, rawID);
                        psUpdPersMail.executeUpdate();
                    }
                }
            }
        }
        // drop the old logparameter column and rename timerep to logparameter
        executeUpdate3(connection, dialect, "ALTER TABLE personmaillog DROP COLUMN logparameter");
        executeUpdate3(connection, dialect, dialect.renameColumnSql("personmaillog", "timerep", "logparameter"));
    }
}
