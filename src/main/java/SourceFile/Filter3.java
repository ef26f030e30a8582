/*
 * Base of the report filters: each subclass returns the raw data ids one course matches through
 * findIds, and filterIds combines them. The normal filters are combined first, by intersection or
 * union. Then the language filter and the raw id filters intersect the result. Last, a
 * minimum-votes check may empty it when a participant filter is set. The getters return null here,
 * and getParticipant being non-null is what marks a participant filter.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.GraphicsEnvironment;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Base for filters that each produce a set of raw data ids for a course; subclasses override only
 * the getters that apply to them.
 */
public abstract class Filter3 {
  /**
   * Shared by all filters and read once, when the class is loaded.
   */
  protected static final Database database = Initializer.getDbmsConfig();

  abstract JSONObject toJson();


  public abstract String describe(TextStore info, Language lang);

  protected abstract Set<Integer> findIds(Course vl, boolean online, DataSourceType source);

  /**
   * True if any filter, including the language filter, restricts participants.
   */
  private static boolean hasParticipantFilter(@Nullable List<Filter3> filters, @Nullable Filter3 language){
    // The language filter is not in the list, so it is checked separately.
    if(language != null && language.getParticipant() != null)
      return true;
    if(filters != null){
      for(Filter3 filter : filters) {
        if (filter.getParticipant() != null)
          return true;
      }
    }
    return false;
  }

  /**
   * Returns null when no filter applies at all. The first filter's set is then changed in place by
   * retainAll and addAll, so findIds must return a modifiable set.
   */
  public static Set<Integer> filterIds(List<Filter3> filters, Course vl, boolean online, Filter3 language, BaseEvalData voteCountProvider){
    // The mode is decided by the provider, not by the online argument, which only picks
    // intersection or union below.
    boolean onlyOnline = voteCountProvider.isAvailable();
    DataSourceType source = voteCountProvider.getSettings();

    // Null means "no filter applied", which differs from an empty set that means "nothing
    // matches".
    Set<Integer> ids = null;
    if(filters != null){
      for(Filter3 filter : filters){
        // Raw id filters are kept for the end so they always narrow, whatever the match mode.
        if(filter instanceof RawIdFilter)
          continue;
        // Example: sets {1,2,3} and {2,3,4} give {2,3} when online is true and {1,2,3,4} when it
        // is false.
        Set<Integer> filteredIds = filter.findIds(vl, onlyOnline, source);
        if(ids == null)
          ids = filteredIds;
        else if(online)
          ids.retainAll(filteredIds);
        else
          ids.addAll(filteredIds);
      }
    }
    if(language != null){
      // The language filter always narrows the result.
      Set<Integer> filteredIds = language.findIds(vl, onlyOnline, source);
      if(ids == null)
        ids = filteredIds;
      else
        ids.retainAll(filteredIds);
    }
    if(filters != null){
      for(Filter3 filter : filters) {
        // Second pass over the same list, now taking only the raw id filters and intersecting with
        // each.
        if(filter instanceof RawIdFilter){
          Set<Integer> filteredIds = filter.findIds(vl, onlyOnline, source);
          if(ids == null)
            ids = filteredIds;
          else
            ids.retainAll(filteredIds);
        }
      }
    }
    // with participant filters, result sets that are too small (or leave too few out) are suppressed
    if((ids != null) && hasParticipantFilter(filters, language)){
      Evaluation evaluation = vl.getEvaluation();
      ParticipantType participantType = evaluation.getParticipantType();
      // Only this participant type is checked; for every other type the ids are returned
      // unchanged.
      if(participantType == ParticipantType.KNOWN_INVISIBLE_MAPPING) {
        int minVotes = ReportSettings.MIN_VOTES.getValue(evaluation);
        // Votes left outside the selection; incomplete online ones are subtracted when the
        // provider counts online. Example: 30 votes with minVotes 5 and 3 ids clears the set, and
        // so does 27 ids, which leaves 3 out.
        int remainingVotes = BaseEvalData.create(voteCountProvider.getMode()).countOf(vl) - (voteCountProvider.isAvailable() ? BaseEvalData.ofFlag(false).countOf(vl) : 0);
        int idCount = ids.size();
        int remainingIdCount = remainingVotes - idCount;
        // Zero on either side passes the test. Example: 30 votes, minVotes 5 and 10 ids keep the
        // set, since 10 and the 20 left out both reach 5.
        if((idCount > 0 && idCount < minVotes) || (remainingIdCount > 0 && remainingIdCount < minVotes)){
          // Cleared rather than set to null, so callers see that nothing matches instead of "no
          // filter".
          ids.clear();
          // Only warns for the main filter run, and only with a display available.
          if((language == null)  && !GraphicsEnvironment.isHeadless()){
            // Picks the wording of the warning to match how the votes were counted.
            String paperOrOnline = onlyOnline?"unvollst&auml;ndige Online":"Papier und/oder Online";
            SwingHelpers.showFrameDialog("Zu wenige (oder zu viele) Bewertungen treffen auf die gesetzten Filter zu", VoteCountChecker.header(participantType) + HtmlUtils.wrapParagraph("Da in " + Course.getTermName(evaluation) + " <b>" + vl + "</b> weniger als " + minVotes + " <u>"+paperOrOnline+"-Frageb&ouml;gen</u> auf die gesetzten Filterbedingungen zutreffen (bzw. nicht zutreffen), und ein Befragten-Filter verwendet wurde, werden die Daten dieser B&ouml;gen nicht angezeigt / exportiert."), true, Application.getMainFrame());
          }
        }
      }
    }
    return ids;
  }


  public Frage getQuestion() {
    return null;
  }

  public List<Integer> getIds() {
    return null;
  }

  public String getValueText() {
    return null;
  }

  public Timestamp getStartTime() {
    return null;
  }

  public Timestamp getEndTime() {
    return null;
  }


  /**
   * A non-null value here makes filterIds apply the minimum-votes check.
   */
  public FilterOperator getParticipant() {
    return null;
  }

  public String getLabel(){
    return null;
  }

  public String getKey(){
    return null;
  }

  public String getCaption(){
    return null;
  }

  public String getDescription() {
    return null;
  }
}
