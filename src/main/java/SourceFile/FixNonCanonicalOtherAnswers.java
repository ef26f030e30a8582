/*
 * Migration that finds rawdata answers equal to a language-specific "other" answer (istmoeglich
 * type=1, lang not '--') and replaces them with the question's '--' variant of that answer.
 * Matching rows are first gathered into OtherAnswerFix objects. Each rawdata row is then updated
 * and marked unprocessed, and finally the bewertung rows are deleted once per collected AnswerKey.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fix "sonstige" answers which have not been transformed into their canonical form.
 */
public class FixNonCanonicalOtherAnswers extends Migration {
  public static final Logger LOG = Logger.getLogger(FixNonCanonicalOtherAnswers.class.getName());

  @Override
  public String getName() {
    return "fix_non_canonical_other_answers";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2014, Calendar.MAY, 19, 20, 0).getTime();
  }

  @Override
  public String getDisplayName() {
    return "Sonstiges-Antworten korrigieren";
  }

  @Override
  public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext)
          throws SQLException {
    // fix rawdata entries //
    ResultSet rs =
            executeQuery3(con, dialect, "SELECT r.id, r.frageid, r.personid, r.antwort, rv" +
                    ".veranstaltungid FROM rawdata r,      rawdatavl rv,     (SELECT antwort AS a, " +
                    "frageid AS f, lang          FROM istmoeglich WHERE type=1 AND lang != '--'" +
                    "     ) AS noncothers where r.id=rv.id       AND rv.lang=noncothers.lang      " +
                    "AND r.antwort=noncothers.a      AND r.frageid=noncothers.f");

    List<OtherAnswerFix> fixes = new ArrayList<OtherAnswerFix>(100);
    Set<AnswerKey> recheck = new HashSet<AnswerKey>(50);
    PreparedStatement cotherS =
            prepare(con, dialect, "SELECT antwort FROM istmoeglich WHERE frageid=? AND type=1 AND " +
                    "lang='--'");

    // collect rawdata entries //
    while (rs.next()) {
      int qid = rs.getInt(2);
      cotherS.setInt(1, qid);
      ResultSet rs2 = cotherS.executeQuery();
      // Questions without a '--' other answer are logged and their rows kept unchanged.
      if (rs2.next()) {
        String cother = rs2.getString(1);
        OtherAnswerFix fix =
                new OtherAnswerFix(rs.getInt(1), qid, rs.getInt(3), rs.getString(4),
                        rs.getInt(5), cother);
        fixes.add(fix);
        // recheck is a HashSet, so keys equal under AnswerKey.equals lead to a single delete.
        recheck.add(fix.ratingKey());
      } else {
        LOG.log(Level.SEVERE, "No canonical other answer found for question " + qid + ". " +
                "Keeping non canonical.");
      }
    }

    if (fixes.isEmpty()) {
      return;
    }

    // execute rawdata changes //
    PreparedStatement updateRD =
            prepare(con, dialect, "UPDATE rawdata SET processed=?, antwort=? WHERE " +
                    "id=? AND frageid=? AND " + "antwort=? AND personid=?");
    for (OtherAnswerFix fix : fixes) {
      // The WHERE clause matches id, question, old answer and person, so only the collected row
      // changes; processed is reset to false.
      updateRD.setBoolean(1, false);
      updateRD.setString(2, fix.canonicalAnswer);
      updateRD.setInt(3, fix.id);
      updateRD.setInt(4, fix.questionId);
      updateRD.setString(5, fix.answer);
      updateRD.setInt(6, fix.personId);
      updateRD.executeUpdate();
    }

    // invalidate ratings //
    PreparedStatement deleteBewertung =
            prepare(con, dialect, "DELETE FROM bewertung WHERE " +
                    "veranstaltungid=? AND personid=? AND antwort=? AND " + "klickfrageid=?");
    // delete whole rating //
    for (AnswerKey key : recheck) {
      // Removes the bewertung rows matching the key's veranstaltung, person, answer and question.
      deleteBewertung.setInt(1, key.veranstaltungId);
      deleteBewertung.setInt(2, key.personId);
      deleteBewertung.setString(3, key.answer);
      deleteBewertung.setInt(4, key.questionId);
      deleteBewertung.executeUpdate();
    }
  }
}
