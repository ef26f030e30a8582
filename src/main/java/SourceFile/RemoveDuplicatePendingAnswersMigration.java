/*
 * Collapses answers stored twice in pendingdata into a single row, on unizensus connections only.
 * Each repeated (pendingid, frageid, antwort) group is checked first. The part of frageid before
 * the first plus must parse as an integer naming a question of typ 0 with at least one istmoeglich
 * option of type 1. Any group failing a check throws IllegalStateException and stops the run. A
 * passing group is deleted and then inserted once.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class RemoveDuplicatePendingAnswersMigration extends Migration {
  @Override
  public Date getDate() {
    return new GregorianCalendar(2019, Calendar.APRIL, 5, 13, 0).getTime();
  }

  @Override
  public @NonNls String getName() {
    return "remove_dup_af_pend_other_answers";
  }

  @Override
  public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext ctx) throws SQLException {
    if (!Initializer.isUnizensusConnection(connection)) {
      return;
    }

    // Each duplicated answer comes back once, however many copies it has.
    PreparedStatement duplicatePreparedStatement = prepare(connection, sqlDialect, "SELECT pendingid, frageid, antwort FROM pendingdata GROUP BY pendingid, frageid, antwort HAVING COUNT(*) > 1");
    PreparedStatement deletePreparedStatement = prepare(connection, sqlDialect, "DELETE FROM pendingdata WHERE pendingid=? AND frageid=? AND antwort=?");
    PreparedStatement insertPreparedStatement = prepare(connection, sqlDialect, "INSERT INTO pendingdata (pendingid, frageid, antwort) VALUES (?,?,?)");
    PreparedStatement verifyPreparedStatement = prepare(connection, sqlDialect, "SELECT 1 FROM frage f, istmoeglich i WHERE f.id=i.frageid AND f.typ=0 AND i.type=1 AND f.id=?");

    try(ResultSet resultSet = duplicatePreparedStatement.executeQuery()) {
      while(resultSet.next()) {
        int pendingId = resultSet.getInt(1);
        String frageId = resultSet.getString(2);
        String antwort = resultSet.getString(3);

        // For example, frageid "12+3" yields 12, and an id without a plus is used whole. If
        // Stuff.parseInteger returns null, the run fails.
        String srtFrageId = (frageId.split("\\+"))[0];
        Integer intFrageId = Stuff.parseInteger(srtFrageId);
        if(intFrageId == null) {
          throw new IllegalStateException("bad frageid in pendingdata: " + frageId);
        }
        verifyPreparedStatement.setInt(1, intFrageId);
        // No matching question and option row means the duplicate is not of the allowed kind. The
        // exception message then carries all three keys.
        try(ResultSet rs = verifyPreparedStatement.executeQuery()) {
          if(!rs.next()) {
            throw new IllegalStateException("duplicated answer for non-MC-with-other-answer: frageId=" + frageId +
                    "; pendingId=" + pendingId + "; answer='" + antwort + "'");
          }
        }

        deletePreparedStatement.setInt(1, pendingId);
        deletePreparedStatement.setString(2, frageId);
        deletePreparedStatement.setString(3, antwort);
        // A null antwort never matches antwort=?, so it deletes nothing and fails the check below.
        int num = deletePreparedStatement.executeUpdate();

        // exactly two copies are expected; one of them is inserted again below
        if(num != 2) {
          throw new IllegalStateException("could not delete duplicated answer: frageId=" + frageId +
                  "; pendingId=" + pendingId + "; answer='" + antwort + "'");
        }
        // Puts back one row with the same three values, leaving one copy of the answer.
        insertPreparedStatement.setInt(1, pendingId);
        insertPreparedStatement.setString(2, frageId);
        insertPreparedStatement.setString(3, antwort);
        insertPreparedStatement.executeUpdate();
      }
    }
  }
}
