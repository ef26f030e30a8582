/*
 * Separates answer ranges that dual scale questions share with plain scaled questions or with
 * other dual scale pairs, by giving some users a copy. Ranges are mapped to plain scaled questions
 * and to first dual scale questions. Each first question is then paired with the next question in
 * its block marked as second, and rangeIdMap records every pair a range appears in. Plain
 * questions on a range any pair uses move to one shared copy, and within each range all pairs but
 * one get copies made by insertRangeCopy.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Gives scaled questions whose answer range is shared with dual scale questions their own copy of the range.
 */

public class MigrateUniqueScaledRanges extends Migration {

    private static final Logger LOGGER = Logger.getLogger(MigrateUniqueScaledRanges.class.getName());

    @Override public String getName() {
        return "ensure_unique_scaled_ranges";
    }

    @Override public Date getDate() {
        return new GregorianCalendar(2016, Calendar.AUGUST, 8, 16, 0).getTime();
    }

    @Override public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {
        final Map<Integer, List<Integer>> normalScaledQuestions = new HashMap<>(); // rangeId -> list of question(id)s
        final Map<Integer, List<Integer>> dualScale1Questions = new HashMap<>();
        // questionPairs holds the first-scale questions of a pair and questionPairs2 the
        // second-scale questions, both keyed by the same RangePair.
        final Map<RangePair, List<Integer>> questionPairs = new HashMap<>();
        final Map<RangePair, List<Integer>> questionPairs2 = new HashMap<>();
        // Maps each range id to every pair that uses it as first or second range.
        final Map<Integer, Set<RangePair>> rangeIdMap = new HashMap<>();

        // collect normal questions
        ResultSet rs = executeQuery3(con, dialect, "SELECT id, antwortrangeid FROM frage " +
                " WHERE typ=" + QuestionType2.SCALED.getCode() + " AND id NOT IN (SELECT id FROM frageatt WHERE attid='" + QuestionMetaKey.POLARITY_PROFILE.getAttId() + "' AND att='t' OR attid='" + QuestionMetaKey.DUAL_ANSWERRANGE_MARKER.getAttId() + "')");
        // In the subquery above AND binds tighter than OR. A question is therefore left out if it
        // is a polarity profile with att 't', or if it has any dual range marker row, whatever its
        // value.
        while (rs.next()) {
            int questionId = rs.getInt(1);
            int rangeId = rs.getInt(2);
            if(normalScaledQuestions.get(rangeId) == null) {
                normalScaledQuestions.put(rangeId, new ArrayList<>());
            }
            normalScaledQuestions.get(rangeId).add(questionId);
        }

        // collect the first questions of dual scales
        rs = executeQuery3(con, dialect, "SELECT id, antwortrangeid FROM frage " +
                " WHERE typ=" + QuestionType2.SCALED.getCode() + " AND id NOT IN (SELECT id FROM frageatt WHERE attid='" + QuestionMetaKey.POLARITY_PROFILE.getAttId() + "' AND att='t') " +
                "AND id IN (SELECT id FROM frageatt WHERE attid='" + QuestionMetaKey.DUAL_ANSWERRANGE_MARKER.getAttId() + "' AND att='" + ItemOrder.FIRST.getCode() + "')");
        // Only questions marked as the first item of a dual scale are kept here, still excluding
        // polarity profiles.
        while (rs.next()) {
            int questionId = rs.getInt(1);
            int rangeId = rs.getInt(2);
            if(dualScale1Questions.get(rangeId) == null) {
                dualScale1Questions.put(rangeId, new ArrayList<>());
            }
            dualScale1Questions.get(rangeId).add(questionId);
        }

        // collect dual scale question pairs
        PreparedStatement stmt = prepare(con, dialect, "SELECT id, antwortrangeid FROM frage " +
                " WHERE questionblockid=(SELECT questionblockid FROM frage WHERE id=?) AND reihenfolge=(SELECT reihenfolge+1 FROM frage WHERE id=?)" +
                " AND id IN (SELECT id FROM frageatt WHERE attid='" + QuestionMetaKey.DUAL_ANSWERRANGE_MARKER.getAttId() + "' AND att='" + ItemOrder.SECOND.getCode() + "')");
        // Each first question's partner is the question right after it in the same block marked as
        // second; a missing partner aborts the migration with an exception.
        for(Integer range1 : dualScale1Questions.keySet()) {
            for (Integer question1 : dualScale1Questions.get(range1)) {
                stmt.setInt(1, question1);
                stmt.setInt(2, question1);
                rs = stmt.executeQuery();
                if (!rs.next()) {
                    throw new IllegalStateException("secondary range not found for frage ID=" + question1);
                }
                int question2 = rs.getInt(1);
                int range2 = rs.getInt(2);
                // The pair is registered under both of its ranges; when both ranges are the same,
                // the set holds the same pair object only once.
                RangePair pair = new RangePair(range1, range2);
                if(questionPairs.get(pair) == null) {
                    questionPairs.put(pair, new ArrayList<>());
                }
                questionPairs.get(pair).add(question1);
                if(questionPairs2.get(pair) == null) {
                    questionPairs2.put(pair, new ArrayList<>());
                }
                questionPairs2.get(pair).add(question2);
                if(rangeIdMap.get(range1) == null) {
                    rangeIdMap.put(range1, new HashSet<>());
                }
                rangeIdMap.get(range1).add(pair);
                if(rangeIdMap.get(range2) == null) {
                    rangeIdMap.put(range2, new HashSet<>());
                }
                rangeIdMap.get(range2).add(pair);
            }
        }

        // copy for normal questions
        for (Integer range : normalScaledQuestions.keySet()) {
            if (rangeIdMap.get(range) != null) {
                insertRangeCopy(con, dialect, range, normalScaledQuestions.get(range));
            }
        }

        for(Integer range : rangeIdMap.keySet()) {

            // A range that belongs to a single pair, on one side only, needs no copy and is
            // skipped.
            if(rangeIdMap.get(range).size() == 1 && !rangeIdMap.get(range).iterator().next().first.equals(rangeIdMap.get(range).iterator().next().second)) {
                continue;
            }

            // The first pair found that does not use the range on both sides keeps the original;
            // which one depends on HashSet iteration order. A pair using the range on both sides
            // gets a copy for each side. Example: range 7 in pairs (7,8) and (7,9) gives a copy to
            // one pair's first questions, while range 8, with only (7,8), is skipped.
            boolean firstHit = false;
            for(RangePair pair : rangeIdMap.get(range)) {
                if(!firstHit && (!pair.first.equals(range) || !pair.second.equals(range))) {
                    firstHit = true;
                    continue;
                }

                if(pair.first.equals(range)) {
                    insertRangeCopy(con, dialect, range, questionPairs.get(pair));
                    // Removed once copied, so the map no longer lists questions that have moved to
                    // a new range.
                    questionPairs.remove(pair);
                }
                if(pair.second.equals(range)) {
                    insertRangeCopy(con, dialect, range, questionPairs2.get(pair));
                    questionPairs2.remove(pair);
                }
            }
        }
    }

    /**
     * Copies one range row, with its alternatives and translations, under a new id taken from
     * antwortrangeseq, always typed as scaled. It then points each listed question at the copy; an
     * empty list still creates the copy.
     */
    private void insertRangeCopy(Connection con, SqlDialect dialect, int rangeId, List<Integer> frageIds) throws SQLException {
        PreparedStatement rangeQuery = prepare(con, dialect, "SELECT steps, \"min\", \"max\", title, optimum, lang, refusewidth, fragenkatalogid FROM antwortrange WHERE id=?");
        PreparedStatement rangeInsert = prepare(con, dialect, "INSERT INTO antwortrange (id,steps,\"min\",\"max\",title,optimum,lang,refusewidth,fragenkatalogid,typ) VALUES (?,?,?,?,?,?,?,?,?," + AnswerRangeType.SCALED.getId() + ")");
        PreparedStatement altQuery = prepare(con, dialect, "SELECT * FROM antwortalt WHERE antwortrangeid=?");
        PreparedStatement altInsert = prepare(con, dialect, "INSERT INTO antwortalt (antwortrangeid,lang,text,type) VALUES (?,?,?,?)");
        PreparedStatement i18nQuery = prepare(con, dialect, "SELECT * FROM antwortrangei18n WHERE antwortrangeid=?");
        PreparedStatement i18nInsert = prepare(con, dialect, "INSERT INTO antwortrangei18n (antwortrangeid,lang,title,\"min\",\"max\") VALUES (?,?,?,?,?)");
        PreparedStatement frageUpdate = prepare(con, dialect, "UPDATE frage SET antwortrangeid=? WHERE id=?");
        ResultSet rs;
        rangeQuery.setInt(1, rangeId);
        rs = rangeQuery.executeQuery();
        // A missing source range aborts with an exception before anything is inserted.
        if (!rs.next()) {
            throw new IllegalStateException("range not found ID=" + rangeId);
        }
        int newRangeId = dialect.nextSequenceValueOn(con, "antwortrangeseq");
        rangeInsert.setInt(1, newRangeId);
        rangeInsert.setInt(2, rs.getInt("steps"));
        rangeInsert.setString(3, rs.getString("min"));
        rangeInsert.setString(4, rs.getString("max"));
        rangeInsert.setString(5, rs.getString("title"));
        rangeInsert.setInt(6, rs.getInt("optimum"));
        rangeInsert.setString(7, rs.getString("lang"));
        rangeInsert.setInt(8, rs.getInt("refusewidth"));
        rangeInsert.setInt(9, rs.getInt("fragenkatalogid"));
        rangeInsert.executeUpdate();
        // Alternative and translation rows are read under the old id and inserted under the new
        // one, keeping their language and text fields.
        altQuery.setInt(1, rangeId);
        rs = altQuery.executeQuery();
        while (rs.next()) {
            altInsert.setInt(1, newRangeId);
            altInsert.setString(2, rs.getString("lang"));
            altInsert.setString(3, rs.getString("text"));
            altInsert.setInt(4, rs.getInt("type"));
            altInsert.executeUpdate();
        }
        i18nQuery.setInt(1, rangeId);
        rs = i18nQuery.executeQuery();
        while (rs.next()) {
            i18nInsert.setInt(1, newRangeId);
            i18nInsert.setString(2, rs.getString("lang"));
            i18nInsert.setString(3, rs.getString("title"));
            i18nInsert.setString(4, rs.getString("min"));
            i18nInsert.setString(5, rs.getString("max"));
            i18nInsert.executeUpdate();
        }

        // Only the listed questions move; all others keep the original range.
        for (int questionId : frageIds) {
            frageUpdate.setInt(1, newRangeId);
            frageUpdate.setInt(2, questionId);
            frageUpdate.executeUpdate();
        }
        // These statements are prepared anew on each call and closed here once the copy and the
        // question updates are done.
        rangeQuery.close();
        rangeInsert.close();
        altQuery.close();
        altInsert.close();
        i18nQuery.close();
        i18nInsert.close();
        frageUpdate.close();
    }
}
