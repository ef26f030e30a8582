/*
 * Builds the INSERT statement for a new evaluation from an EvaluationInfo and hands out Evaluation
 * objects by id. Selection goes through the area instead: loadAll copies the area's evaluation
 * list.
 */
package SourceFile;

import java.sql.Date;
import java.sql.Types;
import java.util.Vector;

class EvaluationDao extends RecordInserter {

   AbstractQuery insertEvaluation(EvaluationInfo initialEvaluationInfo) {
      // Placeholders follow the column list: 2 name from title, 3 laeuft from the state code, 4
      // fachid from the session, and so on up to 12 defaultpqsid from sortOrder.
      AbstractQuery statNewEval = Evaluation.database.prepareStatement(
            "INSERT INTO evaluation (id,name,laeuft,fachid,globalevalid,archived,globalevalnameaddon,grouping,finishdate,description,note,defaultpqsid)"
                  + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

      // Shortened before binding, so the stored name is the shortened title.
      initialEvaluationInfo.shortenTitle();

      // Execute Statement
      statNewEval.setString(2, initialEvaluationInfo.title);
      statNewEval.setIntParam(3, initialEvaluationInfo.state.getCode());
      statNewEval.setIntParam(4, initialEvaluationInfo.session.getId().intValue());

      // NONE is stored as SQL NULL instead of an id.
      if(initialEvaluationInfo.kind == GlobalEvaluation.NONE) {
         statNewEval.setNull(5, Types.INTEGER);
      } else {
         statNewEval.setIntParam(5, initialEvaluationInfo.kind.getId().intValue());
      }
      statNewEval.setIntParam(6, initialEvaluationInfo.published ? 1 : 0);
      statNewEval.setString(7, initialEvaluationInfo.text);
      statNewEval.setStringWithFlag(8, initialEvaluationInfo.subtitle, true);

      // A null date becomes SQL NULL; otherwise its millisecond value builds a java.sql.Date.
      if(initialEvaluationInfo.date == null) {
         statNewEval.setNull(9, Types.DATE);
      } else {
         statNewEval.setDate(9, new Date(initialEvaluationInfo.date.getTime()));
      }
      statNewEval.setStringWithFlag(10, initialEvaluationInfo.remark, true);
      statNewEval.setStringWithFlag(11, initialEvaluationInfo.comment, true);
      statNewEval.setNullableInt(12, initialEvaluationInfo.sortOrder);
      return statNewEval;
   }

   @Override
   AbstractQuery createSelectStatement(Area2 area2_AreaToLoad) {
      // Always throws, so evaluations have to be read through loadAll.
      throw new UnsupportedOperationException("use Fach#getEvaluationen");
   }

   @Override
   Vector<Evaluation> loadAll(Area2 area2_AreaToLoad) {
      return new Vector<>(area2_AreaToLoad.getEvaluationList());
   }

   @Override
   String getTableName() {
      return "evalseq";
   }

   /**
    * Only creates an Evaluation with this id, which the cache that asked for it keeps; nothing is
    * loaded from the database.
    */
   public Evaluation newEvaluationWithId(final Integer id) {
      Evaluation eval = new Evaluation();
      eval.info.evaluationId = id;
      return eval;
   }

   @Override
   AbstractQuery createInsertStatement(Object value) {
      // The value must be an EvaluationInfo; any other type throws ClassCastException.
      return insertEvaluation((EvaluationInfo) value);
   }

   @Override
   public KeyedEntity get(Object id) {
      // The id must be an Integer; the returned Evaluation carries only that id.
      return newEvaluationWithId((Integer) id);
   }

}
