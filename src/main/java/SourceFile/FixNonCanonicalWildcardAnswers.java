package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Fix platzhalter question answers so that the stored answers have only the
 * format specified by the canonical format.
 */
public class FixNonCanonicalWildcardAnswers extends Migration {
  public static final Logger LOG = Logger.getLogger(FixNonCanonicalWildcardAnswers.class.getName());

  @Override
  public String getName() {
    return "fix_non_canonical_wildcard_answers";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2018, Calendar.JULY, 3, 12, 0).getTime();
  }

  @Override
  public String getDisplayName() {
    return "Platzhalterfragen-Antworten korrigieren";
  }

  @Override
  public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext)
          throws SQLException {
    // first, we find all wildcard question which have at least two different formats specified //
    Map<Integer, String> canonical = new HashMap<Integer, String>();
    Map<Integer, Map<String, String>> nonCanonical = new HashMap<Integer, Map<String, String>>();
    ResultSet rs = executeQuery3(con, dialect, "SELECT f.id, a.att, a.lang FROM frage f, " +
            "frageatt a WHERE typ=9 AND a.id=f.id AND attid='numq.format'");
    while (rs.next()) {
      int id = rs.getInt(1);
      String a = rs.getString(2);
      String lang = rs.getString(3);
      // "--" marks the canonical format; it is also stored in the per-language map, so the
      // distinct set below includes it.
      if (lang.equals("--")) {
        canonical.put(id, a);
      }
      if (nonCanonical.get(id) == null) {
        nonCanonical.put(id, new HashMap<String, String>());
      }
      nonCanonical.get(id).put(lang, a);
    }
    // .. then, we check for each question if a canonical form is present //
    List<Integer> multipleFormats = new ArrayList<Integer>();
    for (Map.Entry<Integer, Map<String, String>> nc : nonCanonical.entrySet()) {
      int id = nc.getKey();
      if (canonical.get(id) == null) {
        // Every type 9 question with a format must have a canonical one, otherwise the whole
        // migration stops.
        throw new IllegalStateException("No canonical format found for question id=" + id);
      }

      // for questions with format translations, get distinct formats //
      Set<String> s = new HashSet<String>(nc.getValue().values());
      // Questions with only one distinct format need no conversion.
      if (s.size() > 1) {
        multipleFormats.add(id);
        // check if translations match canonical format, otherwise we cannot migrate! //
        List<String> c = InputMaskFormatter.getAnswerParts(canonical.get(id));
        for (String sx : s) {
          // All formats must have the same answer parts as the canonical one so an answer can be
          // refilled without loss.
          if (!InputMaskFormatter.getAnswerParts(sx).equals(c)) {
            throw new IllegalStateException("Bad format translation found for question id=" + id);
          }
        }
      }
    }

    // .. for wildcard questions with multiple formats, we
    // check each comment field value //
    PreparedStatement commentsSelect =
            prepare(con, dialect, "SELECT DISTINCT(textrep) FROM kommentar WHERE " + "frageid=?");
    // and convert it into the canonical question answer format //
    PreparedStatement pendingSelect =
            prepare(con, dialect, "SELECT DISTINCT(antwort) FROM pendingdata " + "WHERE frageid=? "
                    + "AND antwort!='-99'");
    PreparedStatement commentUpdate =
            prepare(con, dialect, "UPDATE kommentar SET textrep=? WHERE " + "frageid=? AND "
                    + "textrep=?");
    PreparedStatement pendingUpdate =
            prepare(con, dialect, "UPDATE pendingdata SET antwort=? WHERE " + "frageid=? AND "
                    + "antwort=?");
    // Rows are updated by old value, so each distinct value is converted once for all rows holding
    // it.
    for (Integer fid : multipleFormats) {
      // update comments table //
      commentsSelect.setInt(1, fid);
      ResultSet rs1 = commentsSelect.executeQuery();
      while (rs1.next()) {
        String comment = rs1.getString(1);
        // convert comment into canonical form //
        String fixedComment =
                fixAnswer(fid, comment, nonCanonical.get(fid).values(), canonical.get(fid));
        commentUpdate.setString(1, fixedComment);
        commentUpdate.setInt(2, fid);
        commentUpdate.setString(3, comment);
        commentUpdate.executeUpdate();
      }
      // update pendingdata table //
      pendingSelect.setString(1, String.valueOf(fid));
      ResultSet rs2 = pendingSelect.executeQuery();
      while (rs2.next()) {
        String answer = rs2.getString(1);
        // answers should start with an 'x' for wildcard questions //
        if (!answer.substring(0, 1).equals("x")) {
          throw new IllegalStateException("wildcard pending answer does not start with 'x' for " +
                  "question id=" + fid);
        }
        // The leading "x" is stripped before matching and put back on both the new and the old
        // value.
        answer = answer.substring(1);
        String fixedAnswer =
                fixAnswer(fid, answer, nonCanonical.get(fid).values(), canonical.get(fid));
        pendingUpdate.setString(1, "x" + fixedAnswer);
        pendingUpdate.setString(2, String.valueOf(fid));
        pendingUpdate.setString(3, "x" + answer);
        pendingUpdate.executeUpdate();
      }
    }
  }

  /**
   * Converts an answer which has one of formats but not the canonical one
   * into the canonical format.
   */
  private String fixAnswer(int qid, String answer, Collection<String> formats, String
          canonicalFormat) {
    for (String format : formats) {
      if (InputMaskFormatter.matchesFormat(answer, format)) {
        List<String> a = InputMaskFormatter.getAnswers(answer, format);
        return InputMaskFormatter.fillFormat(a, canonicalFormat);
      }
    }
    throw new IllegalStateException("could not fix answer for question id=" + qid);
  }
}
