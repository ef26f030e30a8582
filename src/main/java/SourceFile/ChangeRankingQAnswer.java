package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Shifts the positions of the ranking question answers by one and converts the pending ranking answers
 * to the new positions.
 */
public class ChangeRankingQAnswer extends Migration {

    @Override
    @NonNls
    public String getName() {
        // The name is stored as the key that marks this migration as applied, so changing it would
        // make it run again.
        return "change_ranking_q_answer_db_model_2";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2016, Calendar.SEPTEMBER, 11, 13, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
        // Positions are shifted before the pending answers are converted, since the conversion
        // subtracts one from the stored positions.
        updateRankingPositions(connection, dialect);
        fixPendingRankingAnswers(connection, dialect);
    }

    /**
     * Updates the ranking question answer positions in the table ISTMOEGLICH. All the positions
     * is shifted by one.
     *
     * @throws SQLException On SQL error
     */
    private void updateRankingPositions(Connection connection, SqlDialect dialect) throws SQLException {
        // Descending order makes each update move a row into a slot that has already been vacated.
        // For example, with 0,1,2 the updates run 2→3, then 1→2, then 0→1, so no row is shifted
        // twice.
        PreparedStatement selectStatement = prepare(connection, dialect, "SELECT reihenfolge FROM istmoeglich WHERE frageid=? AND type=2 AND lang='--' ORDER BY reihenfolge DESC"); //$NON-NLS-1$
        PreparedStatement updateStatement = prepare(connection, dialect, "UPDATE istmoeglich SET reihenfolge=reihenfolge+1 WHERE frageid=? AND reihenfolge=?"); //$NON-NLS-1$
        // look for ranking questions having an answer at position 0
        ResultSet rsQuestions = executeQuery3(connection, dialect, "SELECT DISTINCT f.id FROM frage f, istmoeglich i WHERE f.typ=7 AND f.id=i.frageid AND i.type=2 AND i.reihenfolge=0"); //$NON-NLS-1$
        while (rsQuestions.next()) {
            int frageid = rsQuestions.getInt(1);
            // get all answer (selectStatement is ordered DESC - thus updating will not be updated twice)
            selectStatement.setInt(1, frageid);
            ResultSet rsAnswers = selectStatement.executeQuery();
            while (rsAnswers.next()) {
                int reihenfolge = rsAnswers.getInt(1);
                updateStatement.setInt(1, frageid);
                updateStatement.setInt(2, reihenfolge);
                updateStatement.executeUpdate();
            }
        }
    }

    /**
     * Rewrites pending answers of the form "text:n" to "position:n", where position is the stored
     * position minus one. An answer that already names a valid position is left unchanged. Any
     * other indexed answer aborts the migration with an IllegalStateException.
     */
    private void fixPendingRankingAnswers(Connection connection, SqlDialect dialect) throws SQLException {
        PreparedStatement pstQuestionAnswers = prepare(connection, dialect, "SELECT antwort, reihenfolge FROM istmoeglich WHERE frageid=? AND lang='--'"); //$NON-NLS-1$
        PreparedStatement pstSelectPendingAnswers = prepare(connection, dialect, "SELECT pendingid, antwort FROM pendingdata WHERE frageid=?"); //$NON-NLS-1$
        PreparedStatement pstUpateAnswer = prepare(connection, dialect, "UPDATE pendingdata SET antwort=? WHERE pendingid=? AND frageid=? AND antwort=?"); //$NON-NLS-1$
        ResultSet rsRankingQuestions = executeQuery3(connection, dialect, "SELECT id FROM frage WHERE typ=7"); //$NON-NLS-1$
        while (rsRankingQuestions.next()) {
            int questionID = rsRankingQuestions.getInt(1);
            // create Mapping text <=> new position and a Set of valid positions
            Map<String, Integer> mapping = new HashMap<>();
            Set<Integer> validPositions = new HashSet<>();
            pstQuestionAnswers.setInt(1, questionID);
            ResultSet rsQuestionAnswers = pstQuestionAnswers.executeQuery();
            while (rsQuestionAnswers.next()) {
                String antwort = rsQuestionAnswers.getString(1);
                // decrement the reihenfolge and store it as new position
                int reihenfolge = rsQuestionAnswers.getInt(2) - 1;
                mapping.put(antwort, reihenfolge);
                validPositions.add(reihenfolge);
            }

            String questionIDasString = String.valueOf(questionID);
            // In pendingdata the question id is bound as a string.
            pstSelectPendingAnswers.setString(1, questionIDasString);
            ResultSet rsPendingAnswers = pstSelectPendingAnswers.executeQuery();
            while (rsPendingAnswers.next()) {
                int pendingID = rsPendingAnswers.getInt(1);
                String answer = rsPendingAnswers.getString(2);
                // check if the answer looks like an index ranking answer (ends with [:]digits)
                if (!answer.matches("^.*:\\d+$")) { //$NON-NLS-1$
                    continue;
                }
                // remove [:]digits from end
                String answerWithoutIndex = answer.replaceFirst(":\\d+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
                Integer newPosition = mapping.get(answerWithoutIndex);
                if (newPosition == null) {
                    // the answer contains only a number
                    try {
                        if (validPositions.contains(Integer.parseInt(answerWithoutIndex))) {
                            // position still valid; not changed
                            continue;
                        }
                    } catch (NumberFormatException nfe) {
                    }
                    // This is reached for an unknown text, for a non-numeric remainder, or for a
                    // number that is not a valid position.
                    throw new IllegalStateException("could not convert pending ranking answer \"" + answer + "\" for question id = " + questionID); //$NON-NLS-1$ //$NON-NLS-2$
                }
                //  update
                pstUpateAnswer.setString(1, newPosition + answer.replaceFirst("^.*(:\\d+)$", "$1")); //$NON-NLS-1$ //$NON-NLS-2$
                pstUpateAnswer.setInt(2, pendingID);
                pstUpateAnswer.setString(3, questionIDasString);
                // Matching on the old value as well means a row is only rewritten while it still
                // holds the answer that was read.
                pstUpateAnswer.setString(4, answer);
                pstUpateAnswer.executeUpdate();
            }
        }
    }
}
