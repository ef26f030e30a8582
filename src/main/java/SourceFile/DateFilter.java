/*
 * Restricts a course's responses to those whose timerep value lies within an optional time window,
 * and converts the window to and from JSON in epoch milliseconds. Either bound may be null,
 * meaning open on that side; findIds, describe and toJson each check the two bounds independently.
 * getHelpText returns the HTML help that FilterType2 shows for this filter kind.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DateFilter extends Filter3 {
  /**
   * Null means no lower bound; otherwise inclusive (timerep>=).
   */
  private Timestamp startTime;
  /**
   * Null means no upper bound; otherwise inclusive (timerep<=).
   */
  private Timestamp endTime;

  public DateFilter(Timestamp startTime, Timestamp endTime){
    this.startTime = startTime;
    this.endTime = endTime;
  }

  @Override
  public Timestamp getStartTime(){
    return startTime;
  }

  @Override
  public Timestamp getEndTime(){
    return endTime;
  }


  @Override
  public String describe(TextStore info, Language language){
    // An open bound is shown as "---", so a filter with only an end bound reads start "---".
    String start = "---";
    if(startTime != null)
      start = Stuff.formatTimestamp(startTime);
    String end = "---";
    if(endTime != null)
      end = Stuff.formatTimestamp(endTime);
    return Stuff.replaceVariable(Stuff.replaceVariable(EvalMode.FILTER_DATE.describe(info, language),"start", start),"ende", end);
  }

  @Override
  public Set<Integer> findIds(Course vl, boolean online, DataSourceType source){
    StringBuilder queryBuilder = new StringBuilder();
    queryBuilder.append("SELECT DISTINCT(id) FROM rawdatavl WHERE veranstaltungid=?");
    // online true keeps rows with a token, false keeps rows without one.
    queryBuilder.append(" AND token IS " + (online ? "NOT " : "") + "NULL ");
    if(startTime != null)
      queryBuilder.append(" AND timerep>=?");
    if(endTime != null)
      queryBuilder.append(" AND timerep<=?");

    try(AbstractQuery query = database.prepareStatement(queryBuilder.toString())){
      query.setIntParam(1, vl.getId());
      // Placeholder numbers follow the appended conditions: with both bounds start binds 2 and end
      // 3; with only an end bound it binds 2, because ctr was not advanced.
      int ctr = 2;
      if(startTime != null)
        query.setTimestamp(ctr++, startTime);
      if(endTime != null)
        query.setTimestamp(ctr, endTime);
      ResultSetWrapper results = query.executeQuery();
      Set<Integer> ids = new HashSet<>();
      while(results.next())
        ids.add(results.getInt(1));
      return ids;
    }
  }

  @NotNull
  static DateFilter fromJson(JSONObject jo, Evaluation eval){
    // A missing key leaves that bound open.
    Instant start = jo.has("time_min") ? java.time.Instant.ofEpochMilli(jo.getLong("time_min")) : null;
    Instant end = jo.has("time_max") ? java.time.Instant.ofEpochMilli(jo.getLong("time_max")) : null;
    // Example: {"time_min": 0} gives a start at the epoch and a null end, which toJson writes back
    // as only "time_min".
    return new DateFilter(start == null ? null : Timestamp.from(start), end == null ? null : Timestamp.from(end));
  }

  @Override
  JSONObject toJson(){
    // Writes only the bounds that are set; an open side has no key.
    JSONObject jo = new JSONObject();
    if(startTime != null)
      jo.put("time_min",startTime.getTime());
    if(endTime != null)
      jo.put("time_max",endTime.getTime());
    return jo;
  }

  /**
   * Builds the HTML help listing the two optional keys and their millisecond format; the German
   * text is returned as is.
   */
  public static String getHelpText(){
    StringBuilder sb = new StringBuilder();
    sb.append("Bewertungen nach Abgabedatum bzw. letztem Online-Update filtern");
    sb.append("<br/>");
    sb.append("<br/>");
    sb.append("Parameter:");
    sb.append("<ul>");
    sb.append("<li>");
    sb.append("\"");
    sb.append("time_min");
    sb.append("\"");
    sb.append(" - ");
    sb.append("Number (Millisekunden seit 01.01.1970)");
    sb.append(" - ");
    sb.append("älteste einzubeziehende Bewertungsabgabe");
    sb.append("</li>");
    sb.append("<li>");
    sb.append("\"");
    sb.append("time_max");
    sb.append("\"");
    sb.append(" - ");
    sb.append("Number (Millisekunden seit 01.01.1970)");
    sb.append(" - ");
    sb.append("neueste einzubeziehende Bewertungsabgabe");
    sb.append("</li>");
    sb.append("</ul>");
    return sb.toString();
  }
}
