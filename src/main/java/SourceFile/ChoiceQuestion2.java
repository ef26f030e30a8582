/*
 * Filters results by the answers chosen for one question, keeping a question id and a list of
 * answer ids that round-trip through JSON. describe turns them into readable text, and findIds
 * turns them into an SQL condition whose form depends on whether the question is a ranking. With
 * that condition, findIds selects the distinct raw record ids of one course.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ChoiceQuestion2 extends Filter3 {
  private Integer questionId;
  private List<Integer> answerIds;
  
  /**
   * The list is kept by reference, so getIds hands back the caller's own list and later changes to
   * it change the filter.
   */
  public ChoiceQuestion2(@NotNull Integer aQuestionId, @NotNull List<Integer> someAnswerIds) {
    questionId = aQuestionId;
    answerIds = someAnswerIds;
  }
  
  @Override
  public String describe(TextStore textStore, Language lang) {
    Frage question = Frage.loadFromDB2(questionId);
    
    StringBuilder answerListText = new StringBuilder();
    
    // Items after the first get a leading comma, so two answers come out as  "x", "y", with each
    // quoted item opened by a space.
    boolean first = true;
    for (Integer answerId : answerIds) {
      if (first)
        first = false;
      else
        answerListText.append(",");
     
      answerListText.append(" \"");
      // A scale step (1-based) is shown with its label; refusals fall through to formatAnswerIndex.
      if (question.isScaled() && answerId > 0)
        answerListText.append(question.getScale().getDisplayValues(lang, true).get(answerId - 1));
      else
        answerListText.append(question.formatAnswerIndex(answerId, lang));
      answerListText.append("\"");
    }
    
    // The filter-answer template gets its frage variable replaced by the trimmed question summary
    // and its antworten variable by the quoted answer list.
    return Stuff.replaceVariable(Stuff.replaceVariable(EvalMode.FILTER_ANSWER.getText(textStore, lang), "frage",
        new SummaryFormatter(false, false, "<kein Fragetext>", lang).format(question).trim()), "antworten", answerListText.toString());
  }
  
  @Override
  public Frage getQuestion() {
    return Frage.loadFromDB2(questionId);
  }

  @Override
  public List<Integer> getIds() {
    return answerIds;
  }
  
  @NotNull
  static ChoiceQuestion2 fromJson(JSONObject jsonObject, Evaluation evaluation) {
    int questionId = jsonObject.getInt("question_id");
    List<Integer> answerIds = JsonArrayUtils.toIntegerList(jsonObject.getJSONArray("answer_ids"));

    return new ChoiceQuestion2(questionId, answerIds);
  }
  
  @Override
  JSONObject toJson() {
    return new JSONObject().put("question_id", questionId).put("answer_ids", JsonArrayUtils.toJsonArray(answerIds));
  }

  @Override
  public Set<Integer> findIds(Course course, boolean includeToken, DataSourceType dataSet) {
    Frage frage = Frage.loadFromDB2(questionId);
    String condition = buildSqlCondition(frage, answerIds);
    
    // includeToken switches between rows with and without a token, layer<=? keeps layers up to the
    // data set's weight, and HAVING drops answer groups whose counts sum to zero.
    try (AbstractQuery findIds = Database.statement("SELECT DISTINCT r.id FROM rawdatavl rv, rawdata r WHERE rv.id=r.id AND token IS " + (includeToken ? "NOT " : "")  + "NULL" +
        " AND veranstaltungid=? AND frageid=? AND layer<=? AND " + condition + " GROUP BY r.id, antwort HAVING SUM(anzahl) > 0")) 
    {
      findIds.setIntParam(1, course.getId());
      findIds.setIntParam(2, questionId);
      findIds.setIntParam(3, dataSet.getWeight());
      
      Set<Integer> ids = new HashSet<Integer>();
      
      ResultSetWrapper rs = findIds.executeQuery();
      
      while (rs.next()) ids.add(rs.getInt(1));
      
      return ids; 
    }
  }
  
  private String buildSqlCondition(Frage question, List<Integer> answerIds) {
    if (question.isRanking()) {
      // For rankings, answer id n matches answers starting with n-1 and a colon; ids [1,3] give
      // (antwort LIKE '0:%' OR antwort LIKE '2:%').
      String letters = "%d:%%";
      String pattern = "antwort LIKE '" + letters + "'";
      return StreamEx.of(answerIds).map(id -> id - 1).map(i -> String.format(pattern, i)).joining(" OR ", "(", ")");
    } else {
      // Other questions use a quoted IN list; ids [2,5] give antwort IN ('2','5').
      String s = "antwort";
      return StreamEx.of(answerIds).map(String::valueOf).map(str -> StringUtils.wrap(str, "'")).joining(",", s + " IN (", ")");
    }
  }

  
}
