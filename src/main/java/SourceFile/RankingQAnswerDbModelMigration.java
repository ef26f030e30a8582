/*
 * Rewrites stored answers of questions with frage typ 7 so that each rawdata row holds a single
 * answer, and rebuilds the matching bewertung counts. For each question migrate looks up the
 * correct answer in istmoeglich, splits every other rawdata answer on ';' into separate rawdata
 * rows, and tallies the parts per veranstaltung and person in nested maps. It then deletes the old
 * combined rawdata rows and old bewertung rows and inserts one bewertung row per counted part.
 * Statements are prepared once, and their parameters are rebound per row.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class RankingQAnswerDbModelMigration
        extends Migration {

    @Override
    @NonNls
    public String getName() {
        return "change_ranking_q_answer_db_model";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2014, Calendar.OCTOBER, 29, 12, 40).getTime();
    }

    @Override
    public void migrate(
            Connection connection,
            SqlDialect sqlDialect,
            MigrationContext migrationContext
    )
            throws SQLException {
        PreparedStatement selRawData =
                prepare(connection, sqlDialect, "SELECT id, personid, antwort FROM rawdata WHERE" +
                        " " + "frageid=?");
        PreparedStatement selectVera =
                prepare(connection, sqlDialect, "SELECT veranstaltungid FROM rawdatavl WHERE id=" +
                        "?");
        PreparedStatement deleteRawData = prepare(
                connection,
                sqlDialect,
                "DELETE FROM rawdata WHERE frageid=?" + " AND antwort LIKE '%;%'"
        );
        PreparedStatement deleteRawDataWhereDifferent = prepare(
                connection,
                sqlDialect,
                "DELETE FROM rawdata WHERE frageid=?" + " AND antwort LIKE '%;%' AND " +
                        "antwort!=?"
        );
        PreparedStatement insertRawData = prepare(
                connection,
                sqlDialect,
                "INSERT INTO rawdata (frageid,id,personid,antwort,processed) VALUES" + " " +
                        "(?,?,?,?,?)"
        );
        PreparedStatement deleteBewertung =
                prepare(connection, sqlDialect, "DELETE FROM bewertung WHERE klickfrageid=?");
        PreparedStatement deleteBewertungWhereDifferent = prepare(
                connection,
                sqlDialect,
                "DELETE FROM bewertung WHERE klickfrageid=? AND antwort!=?"
        );
        PreparedStatement insertBewertung = prepare(
                connection,
                sqlDialect,
                "INSERT INTO bewertung (klickfrageid,veranstaltungid," + "personid," +
                        "antwort," + "anzahl) VALUES (?,?,?,?,?)"
        );

        // for each ranking-q
        ResultSet rsRQ = executeQuery3(connection, sqlDialect, "SELECT id FROM frage WHERE" +
                " " + "typ=7");
        PreparedStatement psSelectCorrectAnswer = prepare(
                connection,
                sqlDialect,
                "SELECT antwort FROM istmoeglich WHERE" + " " + "istmoeglich.frageid=? AND " +
                        "istmoeglich.type=0"
        );
        // Each question is handled on its own; the count maps are created fresh inside this loop,
        // so counts never mix between questions.
        while (rsRQ.next()) {
            int rq_id = rsRQ.getInt(1);

            // find out which one is correct answer
            psSelectCorrectAnswer.setInt(1, rq_id);
            ResultSet rsCorrectAnswer = psSelectCorrectAnswer.executeQuery();
            // correctAnswer stays null when the question has no istmoeglich row of type 0, and
            // only the first such row is used.
            String correctAnswer = null;
            if (rsCorrectAnswer.next()) {
                correctAnswer = rsCorrectAnswer.getString(1);
            }
            // Parameter 1 (frageid) stays bound for every rawdata insert of this question; the
            // other parameters are set per row.
            insertRawData.setInt(1, rq_id);

            // collect the answers per person for creating bewertungen
            Map<Integer, Map<Integer, Map<String, Integer>>> eval2person2antworten2count =
                    new HashMap<>();

            // split combined answers into single rawdata rows and count them
            boolean hasImportedBewertungen = false;
            selRawData.setInt(1, rq_id);
            ResultSet rs = selRawData.executeQuery();
            while (rs.next()) {
                String answer = rs.getString(3);
                // Rows whose answer collates equal to the correct answer are left untouched and
                // are neither split nor counted.
                if (Messages.equalsCollated(answer, correctAnswer)) {
                    continue;
                }
                // Any other row, with or without a rawdatavl entry, causes old rows to be deleted
                // after the loop.
                hasImportedBewertungen = true;
                int rawdataid = rs.getInt(1);
                selectVera.setInt(1, rawdataid);
                // Only the first veranstaltungid found for this rawdata id is used.
                ResultSet rsVera = selectVera.executeQuery();
                // Rows with no rawdatavl entry still get their split rows, but are not counted for
                // bewertungen.
                if (!rsVera.next()) {
                    insertRawData.setInt(2, rawdataid);
                    insertRawData.setInt(3, rs.getInt(2));
                    insertRawData.setBoolean(5, false);
                    // String.split drops trailing empty parts, so 'a;b;' yields the rows 'a' and
                    // 'b'.
                    for (String antwort : answer.split(";")) {
                        insertRawData.setString(4, antwort);
                        insertRawData.executeUpdate();
                    }
                    continue;
                }
                int vera_id = rsVera.getInt(1);
                // Counts are keyed veranstaltung, then person, then answer part, and accumulate
                // across all rawdata rows of that person in that veranstaltung.
                Map<Integer, Map<String, Integer>> person2antworten2count =
                        eval2person2antworten2count.get(vera_id);
                if (person2antworten2count == null) {
                    person2antworten2count = new HashMap<>();
                    eval2person2antworten2count.put(vera_id, person2antworten2count);
                }
                int person_id = rs.getInt(2);
                Map<String, Integer> antworten2count =
                        person2antworten2count.get(person_id);
                if (antworten2count == null) {
                    antworten2count = new HashMap<>();
                    person2antworten2count.put(person_id, antworten2count);
                }
                String[] antworten = answer.split(";");
                insertRawData.setInt(2, rawdataid);
                insertRawData.setInt(3, person_id);
                insertRawData.setBoolean(5, false);
                // For example, 'a;b;a' inserts three rawdata rows a, b, a and raises the count for
                // a by 2 and for b by 1.
                for (String antwort : antworten) {
                    // remember for bewertung
                    Integer count = antworten2count.get(antwort);
                    if (count == null) {
                        count = 0;
                    }
                    antworten2count.put(antwort, count + 1);
                    // put into rawdata
                    insertRawData.setString(4, antwort);
                    insertRawData.executeUpdate();
                }
            }
            // Old rows are removed only after the split rows were written; those new rows hold no
            // ';', so the LIKE '%;%' filter deletes just the combined originals.
            if (hasImportedBewertungen) {
                // Without a correct answer, every combined rawdata row and every bewertung row of
                // the question is deleted; otherwise rows equal to the correct answer are kept in
                // both tables.
                if (correctAnswer == null) {
                    deleteRawData.setInt(1, rq_id);
                    deleteRawData.executeUpdate();
                    // delete existing bewertungen
                    deleteBewertung.setInt(1, rq_id);
                    deleteBewertung.executeUpdate();
                } else {
                    deleteRawDataWhereDifferent.setInt(1, rq_id);
                    deleteRawDataWhereDifferent.setString(2, correctAnswer);
                    deleteRawDataWhereDifferent.executeUpdate();
                    // delete existing bewertungen where different
                    deleteBewertungWhereDifferent.setInt(1, rq_id);
                    deleteBewertungWhereDifferent.setString(2, correctAnswer);
                    deleteBewertungWhereDifferent.executeUpdate();
                }
            }

            // insert bewertungen
            insertBewertung.setInt(1, rq_id);
            // Bewertung rows are inserted only after the deletes above, so the new counts survive
            // them; each veranstaltung, person and answer part becomes one row with its count in
            // anzahl.
            for (Map.Entry<Integer, Map<Integer, Map<String, Integer>>> entry :
                    eval2person2antworten2count.entrySet()) {
                insertBewertung.setInt(2, entry.getKey());
                for (Map.Entry<Integer, Map<String, Integer>> entry2 :
                        entry.getValue().entrySet()) {
                    insertBewertung.setInt(3, entry2.getKey());
                    for (Map.Entry<String, Integer> entry3 :
                            entry2.getValue().entrySet()) {
                        insertBewertung.setString(4, entry3.getKey());
                        insertBewertung.setInt(5, entry3.getValue());
                        insertBewertung.executeUpdate();
                    }
                }
            }
        }
    }
}
