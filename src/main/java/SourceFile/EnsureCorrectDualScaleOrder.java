/*
 * Migration that repairs the order of dual-scale questions. A scaled question marked as the first
 * half of a dual answer range should be followed directly by its second-half partner, with the
 * same question block and the same text. correctDualScaleOrder finds first halves whose next
 * position lacks such a partner and finds the nearest later second half. It moves that second half
 * right after the first, shifting the items in between down by one. Polarity-profile questions are
 * left out, and cases that cannot be matched are only logged.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Frage zu zweiten Skala verschieben, falls bisher nur die erste Skala-Hälfte folgt.
 * 
 */
public class EnsureCorrectDualScaleOrder extends Migration {

    private static final Logger logger = Logger.getLogger(EnsureCorrectDualScaleOrder.class.getName());


    @Override
    public String getName() {
        return "ensure_correct_dual_scale_order";
    }


    @Override
    public Date getDate() {
        return new GregorianCalendar(2016, Calendar.AUGUST, 8, 15, 0 ).getTime();
    }


    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
        correctDualScaleOrder(connection, dialect);
    }


    static void correctDualScaleOrder(final Connection connection, final SqlDialect dialect) throws SQLException {
        // Selects each first-half question whose reihenfolge+1 is not held by a second-half
        // question with the same questionblockid and textrep. Pairing is by block and text only,
        // not by any id link.
        ResultSet rs = executeQuery3(connection, dialect, "SELECT id, questionblockid, reihenfolge, textrep FROM frage f1"
                                                      + " WHERE typ=" + QuestionType2.SCALED.getCode()
                                                      + " AND id NOT IN (SELECT id FROM frageatt WHERE attid='" + QuestionMetaKey.POLARITY_PROFILE.getAttId() + "' AND att='t')"  // keine Profilfragen
                                                      + " AND id IN (SELECT id FROM frageatt WHERE attid='" + QuestionMetaKey.DUAL_ANSWERRANGE_MARKER.getAttId() + "' AND att='" + ItemOrder.FIRST.getCode() + "')"  // im ersten Teil ...
                                                      + " AND (reihenfolge+1) NOT IN (SELECT reihenfolge FROM frage f2, frageatt fa WHERE f2.id=fa.id AND f2.questionblockid=f1.questionblockid AND f2.textrep=f1.textrep"  // aber woanders fehlt der zweite!
                                                      +   " AND fa.attid='" + QuestionMetaKey.DUAL_ANSWERRANGE_MARKER.getAttId() + "' AND fa.att='" + ItemOrder.SECOND.getCode() + "')");

        // second and first return the later second-half and first-half questions of the same block
        // and text, in ascending reihenfolge. Only the first row of each query is read.
        PreparedStatement second = prepare(connection, dialect, "SELECT id, reihenfolge FROM frage "
                                                              + " WHERE typ=" + QuestionType2.SCALED.getCode()
                                                              + " AND questionblockid=?"
                                                              + " AND textrep=?"
                                                              + " AND reihenfolge>?"
                                                              + " AND id IN (SELECT id FROM frageatt WHERE attid='" + QuestionMetaKey.DUAL_ANSWERRANGE_MARKER.getAttId() + "' AND att='" + ItemOrder.SECOND.getCode() + "')"
                                                              + " ORDER BY reihenfolge");
        PreparedStatement first  = prepare(connection, dialect, "SELECT id, reihenfolge FROM frage "
                                                              + " WHERE typ=" + QuestionType2.SCALED.getCode()
                                                              + " AND questionblockid=?"
                                                              + " AND textrep=?"
                                                              + " AND reihenfolge>?"
                                                              + " AND id IN (SELECT id FROM frageatt WHERE attid='" + QuestionMetaKey.DUAL_ANSWERRANGE_MARKER.getAttId() + "' AND att='" + ItemOrder.FIRST.getCode() + "')"
                                                              + " ORDER BY reihenfolge");
        // f1 moves questions strictly between the pair down by one. f2 shifts the place of child
        // blocks of this block with the same bounds. f3 puts the second half right after the
        // first.
        PreparedStatement f1 = prepare(connection, dialect, "UPDATE frage SET reihenfolge=reihenfolge+1 WHERE questionblockid=? AND reihenfolge>? AND reihenfolge<?");
        PreparedStatement f2 = prepare(connection, dialect, "UPDATE questionblock SET place=place+1 WHERE parentid=? AND place>? AND place<?");
        PreparedStatement f3 = prepare(connection, dialect, "UPDATE frage SET reihenfolge=? WHERE id=?");


        while (rs.next()) {
            int id = rs.getInt(1);
            int questionblockid = rs.getInt(2);
            int reihenfolge = rs.getInt(3);
            String textrep = rs.getString(4);

            second.setInt(1, questionblockid);
            second.setString(2, textrep);
            second.setInt(3, reihenfolge);
            ResultSet rst2 = second.executeQuery();
            // With no later second half there is nothing to move, so the question is logged and
            // skipped.
            if (!rst2.next()) {
                logger.log(Level.SEVERE, "keine passende Frage für 2.Skala gefunden für Frage ID=" + id);
                logger.log(Level.SEVERE, "-> KEINE Korrektur vorgenommen.");
                continue;
            }
            int id2 = rst2.getInt(1);
            int reihenfolge2 = rst2.getInt(2);

            first.setInt(1, questionblockid);
            first.setString(2, textrep);
            first.setInt(3, reihenfolge);
            rst2 = first.executeQuery();
            if (rst2.next()) {
                // evtl. skala 1?
                rst2.getInt(1);
                int freih = rst2.getInt(2);
                // If another first half comes before the nearest second half, the pairing is
                // ambiguous, and the question is logged and skipped without any change.
                if (freih < reihenfolge2) {
                    logger.log(Level.SEVERE, "keine passende Frage für 2.Skala gefunden für Frage ID=" + id);
                    logger.log(Level.SEVERE, "-> eine weitere Frage für eine 1.Skala kommt vor der Frage für die 2.Skala");
                    logger.log(Level.SEVERE, "-> KEINE Korrektur vorgenommen.");
                    continue;
                }
            }

            // Example: first half at 3, second half at 6, questions at 4 and 5. f1 moves those
            // questions to 5 and 6, f2 moves child blocks at places 4 and 5 to 5 and 6, and f3
            // sets the second half to 4. The strict bounds keep the first half and the old
            // second-half slot out of the shift, and slot 6 is then filled by the former 5.
            f1.setInt(1, questionblockid);
            f1.setInt(2, reihenfolge);
            f1.setInt(3, reihenfolge2);
            f1.executeUpdate();

            f2.setInt(1, questionblockid);
            f2.setInt(2, reihenfolge);
            f2.setInt(3, reihenfolge2);
            f2.executeUpdate();

            f3.setInt(1, reihenfolge+1);
            f3.setInt(2, id2);
            f3.executeUpdate();
        }
    }



}
