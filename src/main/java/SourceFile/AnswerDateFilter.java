/*
 * Selects the response ids of one course whose stored answer to a given date question meets a date
 * condition, and converts that condition to and from JSON. The condition string starts with one of
 * four prefixes, "am:", "vor:", "nach:" or "von:", which findIds turns into an SQL comparison on
 * the answer column; any other prefix makes findIds throw. getQuestion and describe load the
 * question from the database by its id on each call.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AnswerDateFilter extends Filter3 {
  @NotNull
  private Integer questionId;

  /**
   * Prefix plus date text, kept unparsed; parsing happens only in findIds, so a malformed value is
   * accepted here and fails later.
   */
  @NotNull
  private String dateDefinition;

  public AnswerDateFilter(@NotNull Integer questionId, @NotNull String dateDefinition){
    this.questionId = questionId;
    this.dateDefinition = dateDefinition;
  }

  /**
   * Both keys are required; the Evaluation argument is ignored, and the method has the BiFunction
   * factory shape that FilterType2 registers.
   */
  @NotNull
  static AnswerDateFilter fromJson(JSONObject jo, Evaluation eval){
    int questionId = jo.getInt("question_id");
    String dateDefinition = jo.getString("date_definition");
    return new AnswerDateFilter(questionId, dateDefinition);
  }

  @Override
  public Frage getQuestion(){
    return Frage.loadFromDB2(questionId);
  }

  @Override
  public String getValueText(){
    return dateDefinition;
  }

  @Override
  JSONObject toJson(){
    return new JSONObject().put("question_id",questionId).put("date_definition",dateDefinition);
  }


  @Override
  public String describe(TextStore info, Language lang){
    Frage question = Frage.loadFromDB2(questionId);
    // Fills the "frage" placeholder with the trimmed, formatted question text and "antworten" with
    // the definition, colons turned into spaces, so "vor:D" is shown as "vor D".
    return Stuff.replaceVariable(Stuff.replaceVariable(EvalMode.FILTER_ANSWER.describe(info, lang),"frage", new SummaryFormatter(false, false, "<kein Fragetext>", lang).format(question).trim()), "antworten", dateDefinition.replace(":"," "));
  }

  @Override
  public Set<Integer> findIds(Course vl, boolean online, DataSourceType source) {
    String dateCondition;
    String startDate;
    String endDate;
    // Each branch strips its prefix (3, 4, 5 or 4 characters) and treats a null formatted date as
    // unreadable text; "am" compares with =, "vor" with <, "nach" with >.
    if (dateDefinition.startsWith("am:")) {
      startDate = Stuff.formatSqlDate(Stuff.parseDate(dateDefinition.substring(3)));
      if(startDate == null)
        throw new IllegalStateException("could not parse date for date-question answers filter.");
      dateCondition = "='" + startDate + "'";
    }else if(dateDefinition.startsWith("vor:")){
      endDate = Stuff.formatSqlDate(Stuff.parseDate(dateDefinition.substring(4)));
      if(endDate == null)
        throw new IllegalStateException("could not parse date for date-question answers filter.");
      dateCondition = "<'" + endDate + "'"  ;
    }else if(dateDefinition.startsWith("nach:")){
      startDate = Stuff.formatSqlDate(Stuff.parseDate(dateDefinition.substring(5)));
      if(startDate == null)
        throw new IllegalStateException("could not parse date for date-question answers filter.");
      dateCondition = ">'" + startDate + "'"  ;
    }else if(dateDefinition.startsWith("von:")){
      // fixed layout: "von:" + 10-char date + 5-char separator + 10-char date
      startDate = Stuff.formatSqlDate(Stuff.parseDate(dateDefinition.substring(4,14)));
      // The definition must be at least 29 characters long, or substring throws
      // StringIndexOutOfBoundsException before the null check; both range bounds are inclusive.
      endDate = Stuff.formatSqlDate(Stuff.parseDate(dateDefinition.substring(19, 29)));
      if(startDate == null || endDate == null)
        throw new IllegalStateException("could not parse date for date-question answers filter.");
      dateCondition = ">=" + "'" + startDate + "'AND r.antwort<='" + endDate + "'"  ;
    }else{
      throw new IllegalStateException("could not parse date-definition for date-question answers filter.");
    }
    // Placeholders are bound by position: 1 course id, 2 question id, 3 source weight as the
    // highest layer included. Online picks rows with a token, offline rows without; answers equal
    // to '-99' are excluded, and grouping by id and answer keeps an id only when the summed counts
    // for a matching answer are positive.
    try(AbstractQuery query = database.prepareStatement("SELECT DISTINCT r.id FROM rawdatavl rv, rawdata r WHERE rv.id=r.id AND token IS " + (online ? "NOT " : "") + "NULL AND veranstaltungid=? AND frageid=? AND layer<=? AND antwort!='-99' AND antwort" + dateCondition + " GROUP BY r.id, antwort HAVING SUM(anzahl)>0")){
      query.setIntParam(1, vl.getId());
      query.setIntParam(2, questionId);
      query.setIntParam(3, source.getWeight());
      ResultSetWrapper results = query.executeQuery();
      Set<Integer> ids = new HashSet<>();
      while(results.next())
        ids.add(results.getInt(1));
      return ids;
    }
  }

}
