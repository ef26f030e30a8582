/*
 * Deletes one answer range as a task. It counts the frage rows that point at the range, builds the
 * single delete on antwortrange, removes dependent rows through the range, and afterwards drops
 * the range from the cache and resets its save state.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Task that permanently deletes an answer range from the database.
 */
class AnswerRangeDeleter implements QuestionTask {
    final AnswerRange answerRange;

    AnswerRangeDeleter(AnswerRange answerRange) {
        this.answerRange=answerRange;
    }

    @Override
    public boolean isUnsaved() {
        // A range without an id was never stored, so nothing in the database needs deleting.
        return answerRange.getId()==null;
    }

    @Override
    public boolean hasNoReferences(Connection conn) throws SQLException {
        boolean b = true;
        try (PreparedStatement p =conn.prepareStatement("SELECT COUNT(*) AS anzahl FROM frage WHERE antwortrangeid=?")) {
            p.setInt(1, answerRange.getId());
            try (ResultSet r =p.executeQuery()) {
                // COUNT(*) returns exactly one row, so next is not checked; true means no row in
                // frage has this antwortrangeid.
                r.next();
                b = r.getInt("anzahl") == 0;
            }
        }
        return b;
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection conn) throws SQLException{
        PreparedStatement p;
        p =conn.prepareStatement("DELETE FROM antwortrange WHERE id=?");
        p.setInt(1, answerRange.getId());
        return new PreparedStatement[] {p};
    }

    @Override
    public void cleanUp(Connection conn) throws SQLException{
        answerRange.deleteDependentRows(conn);
    }

    @Override
    public void afterDelete() {
        answerRange.removeFromCache();
        answerRange.resetSaveState();
    }

}
