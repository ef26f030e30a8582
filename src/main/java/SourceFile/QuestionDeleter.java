/*
 * Deletes one question as a QuestionTask. cleanUp must run before the delete statements execute,
 * because it detaches indicators and reads the question's block id while the frage row still
 * exists. afterDelete then removes the question from caches and refreshes the recorded block and
 * indicators. createDeleteStatements and cleanUp need a non-null id, since setInt unboxes it.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class QuestionDeleter implements QuestionTask{
    /**
     * Set by cleanUp; stays null when the row has no match or cleanUp was not called.
     */
    private Integer blockId;
    private List<Integer> answerIds;
    final Frage question;

    public QuestionDeleter(Frage frage){
        this.question = frage;
    }

    @Override
    public boolean isUnsaved(){
        return question.getId()==null;
    }

    @Override
    public boolean hasNoReferences(Connection con){
        // Returns whatever hasRawDataRows reports for the rawdata query, translated for the
        // configured DBMS.
        return question.hasRawDataRows(con, new String[]{Initializer.getDbmsSettings().translateSql("SELECT frageid FROM rawdata WHERE frageid=?")});
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection con) throws SQLException{
        // The filter answers and filter links are deleted before the question row itself. The
        // caller runs and closes the returned statements.
        PreparedStatement deleteAnswers = con.prepareStatement("DELETE FROM filteranswer WHERE questionid=?");
        PreparedStatement deleteFilters = con.prepareStatement("DELETE FROM filterquestion WHERE questionid=?");
        PreparedStatement deleteQuestion = con.prepareStatement("DELETE FROM frage WHERE id=?");
        deleteAnswers.setInt(1, question.getId());
        deleteFilters.setInt(1, question.getId());
        deleteQuestion.setInt(1, question.getId());
        return new PreparedStatement[]{deleteAnswers, deleteFilters, deleteQuestion};
    }

    @Override
    public void cleanUp(Connection con) throws SQLException{
        // Answer ids are kept so afterDelete can refresh those indicators after the delete.
        answerIds = Indicator.detachFromQuestion(question, con);
        question.loadRelations(con);
        try(PreparedStatement select = con.prepareStatement("SELECT questionblockid FROM frage WHERE id=?")){
            select.setInt(1, question.getId());
            try(ResultSet blockSet=select.executeQuery()){
                if(blockSet.next()){
                    // getInt returns 0 for an SQL NULL column, so a question with no block records
                    // 0, not null.
                    blockId = blockSet.getInt(1);
                }else blockId = null;
            }
        }

    }

    @Override
    public void afterDelete() {
        question.detachAnswers();
        question.removeFromCache();
        // The block is invalidated only if it still exists.
        if(blockId!=null&&QuestionBlock3.exists(blockId))
            QuestionBlock3.load(blockId).invalidate();
        // Null when cleanUp was never called.
        if(answerIds!=null)
            for(Integer id : answerIds) {
                Indicator.loadFromDB2(id).refreshQuestions();
            }
    }

}
