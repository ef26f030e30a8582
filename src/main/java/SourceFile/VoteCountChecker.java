/*
 * Decides which answer records may be shown or exported when the evaluation's participant type is
 * unmapped. A course's paper, online or pending records are only shown once that kind reaches
 * minVotes. build sorts each course id into an ok or blocked set per kind. filterAnswer checks
 * single records and counts the hidden ones, while the static filter checks whole courses and
 * collects the raw ids that stay visible. Both paths fill the flags and count maps that
 * buildMessage turns into an HTML explanation, which is empty when nothing was hidden.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VoteCountChecker {
  private static final Logger LOG = Logger.getLogger(VoteCountChecker.class.getName());
  /**
   * When true, filterAnswer and every visibility check let all records through.
   */
  private static boolean disabled = false;
  
  
  private final ParticipantType ruleSet;
  
  /**
   * Courses in which no kind is blocked; filterAnswer passes their records without further checks.
   */
  private Set<Integer> unrestricted;
  /**
   * For each kind, course ids with at least minVotes records go to the ok set and ids with fewer
   * but some records go to the blocked set; a course with none of that kind is in neither.
   */
  private Set<Integer> paperOk;
  private Set<Integer> onlineOk;
  private Set<Integer> pendingOk;
  private Set<Integer> paperBlocked;
  private Set<Integer> onlineBlocked;
  private Set<Integer> pendingBlocked;
  
  /**
   * Set once any record or course of that kind is hidden; buildMessage only describes kinds whose
   * flag is set.
   */
  private boolean hasPaperHidden = false;
  private boolean hasOnlineHidden = false;
  private boolean hasPendingHidden = false; 
  
  /**
   * Hidden record counts per course id: filterAnswer adds one per hidden record, while filter
   * stores the course's whole count for that kind.
   */
  private Map<Integer,Integer> paperCounts;
  private Map<Integer,Integer> onlineCounts;
  private Map<Integer,Integer> pendingCounts;
  
  
  
  
  private VoteCountChecker(@NotNull ParticipantType participantType) {
    ruleSet = participantType;
    
    unrestricted = new HashSet<>();
    paperOk = new HashSet<>();
    onlineOk = new HashSet<>();
    pendingOk = new HashSet<>();
    
    paperBlocked = new HashSet<>();
    onlineBlocked = new HashSet<>();
    pendingBlocked = new HashSet<>();
    
    paperCounts = new HashMap<>();
    onlineCounts = new HashMap<>();
    pendingCounts = new HashMap<>();
  }
  
  public static boolean isDisabled() {
    return disabled;
  }
  
  /**
   * Builds a checker for the distinct courses of the given records; an empty list yields null.
   */
  @Nullable
  public static VoteCountChecker forAnswers(List<SurveyParticipation> answerRecords) {
    Set<Course> surveys = new HashSet<>();
    
    for (SurveyParticipation answerRecord : answerRecords) {
      surveys.add(answerRecord.getSurvey());
    }
    
    return build(new ArrayList<>(surveys));
  }
  
  @Nullable
  private static VoteCountChecker build(List<Course> courses) {
    if (courses.isEmpty()) {
      LOG.log(Level.SEVERE, "VoteCountChecker.initWithSurveys called with empty list");
      
      return null;
    }
    
    // The first course's evaluation supplies the participant type and the minVotes setting used
    // for all courses.
    Evaluation evaluation = courses.get(0).getEvaluation();
    
    ParticipantType participantType = evaluation.getParticipantType();
    VoteCountChecker checker = new VoteCountChecker(participantType);
    
    // For other participant types the sets stay empty, and the visibility checks do not consult
    // them.
    if (!participantType.isUnmappedType())
      return checker;
    
    
    final int minVotes = ProjectSettings.minVotes.getIntValue((TextStore) evaluation);
    
    for (Course course : courses) {
      Integer courseId = course.getIdChecked();
      
      int numPaperVotes = course.countByStatus(ResponseCountType.PAPER);
      
      // With minVotes 5: 5 or more paper votes make the course paper-ok, 1 to 4 make it
      // paper-blocked, and 0 leaves it in neither set.
      if (numPaperVotes >= minVotes)
        checker.paperOk.add(courseId);
      else if (numPaperVotes > 0)
        checker.paperBlocked.add(courseId);
      
      int numOnlineVotes = course.countByStatus(ResponseCountType.ONLINE);
      
      

      if (numOnlineVotes >= minVotes)
        checker.onlineOk.add(courseId);
      else if (numOnlineVotes > 0)
        checker.onlineBlocked.add(courseId);
      
      
      int numPendingVotes = course.countByStatus(ResponseCountType.PENDING);
      
      if (numPendingVotes >= minVotes)
        checker.pendingOk.add(courseId);
      else if (numPendingVotes > 0)
        checker.pendingBlocked.add(courseId);
      
      
      // A course is unrestricted when each kind is ok or not blocked, which means no kind has
      // between 1 and minVotes-1 votes.
      if ((checker.paperOk.contains(courseId) || !checker.paperBlocked.contains(courseId)) &&
          (checker.onlineOk.contains(courseId) || !checker.onlineBlocked.contains(courseId)) &&
          (checker.pendingOk.contains(courseId) || !checker.pendingBlocked.contains(courseId))) {
        checker.unrestricted.add(courseId);
      }
    }
    
    return checker;
  }
  
  /**
   * Visible when disabled, when the type is not unmapped, or when the course reached minVotes for
   * this kind; filter only asks when that kind has votes.
   */
  private boolean isPaperVisible(Course course) {
    return VoteCountChecker.disabled || !ruleSet.isUnmappedType() || paperOk.contains(course.getIdChecked());  
  }
  
  private boolean isOnlineVisible(Course course) {
    return VoteCountChecker.disabled || !ruleSet.isUnmappedType() || onlineOk.contains(course.getIdChecked());  
  }
  
  private boolean isPendingVisible(Course course) {
    return VoteCountChecker.disabled || !ruleSet.isUnmappedType() || pendingOk.contains(course.getIdChecked());  
  }

  public boolean filterAnswer(SurveyParticipation answerRecord) {
    if (VoteCountChecker.disabled || !ruleSet.isUnmappedType())
      return true;
    else {
      Integer eventId = answerRecord.getEventId();
      
      if (unrestricted.contains(eventId))
        return true;
      
      boolean isPending = answerRecord.isPending();
      boolean isOnlineShown = answerRecord.isOnlineShown();
      // Pending and online-shown records are never treated as unshown online records.
      boolean isOnlineUnshown = answerRecord.isOnline() && !(isPending || isOnlineShown);
      
      // Online-shown and external records are always visible; paper, unshown online and pending
      // records need their course in the matching ok set.
      boolean visible =
          isOnlineShown ||
          answerRecord.isExtern() ||
          answerRecord.isPaper() && paperOk.contains(eventId) || 
          isOnlineUnshown && onlineOk.contains(eventId) ||
          isPending && pendingOk.contains(eventId);
      
      // A hidden record raises the flag of its kind and adds one to its course's count; kinds are
      // tested in the order paper, online, pending, so each record is counted at most once.
      if (!visible) {
        if (answerRecord.isPaper()) {
          hasPaperHidden = true;
          paperCounts.merge(eventId, 1, Integer::sum);
        } else if (isOnlineUnshown) {
          hasOnlineHidden = true;
          onlineCounts.merge(eventId, 1, Integer::sum);
        } else if (isPending) {
          hasPendingHidden = true;
          pendingCounts.merge(eventId, 1, Integer::sum);
        }
      }
      
      return visible;
    }
  }
  
  /**
   * Joins one section per kind with hidden records, and adds the header only if some section text
   * resulted.
   */
  public String buildMessage() {
    StringBuilder txt = new StringBuilder();
    if (hasPaperHidden) {
      txt.append(describeHidden(paperBlocked, paperCounts, "Papier"));
    }
    
    if (hasOnlineHidden)
      txt.append(describeHidden(onlineBlocked, onlineCounts, "Online"));
    
    if (hasPendingHidden)
      txt.append(describeHidden(pendingBlocked, pendingCounts, "unvollst&auml;ndige Online"));
    
    return prependHeader(txt.toString());
  }
  
  private String prependHeader(String posHeader) {
    if (!Stuff.isNullOrEmpty(posHeader))
      posHeader = header(ruleSet) + posHeader;
    
    return posHeader;
  }

  public static String header(ParticipantType participantType) {
    return HtmlTags.wrapParagraph("Es gelten aufgrund der gew&auml;hlten Unterart von Bekannten Befragten (" +
        participantType.toString() + ")  folgende Einschr&auml;nkungen f&uuml;r die Anzeige / den Export von Bewertungen.");
  }
  
  /**
   * Lists the blocked courses of one kind, sorted, each with its count from the map; an empty
   * blocked set yields an empty string even when the kind's flag is set.
   */
  private static String describeHidden(Set<Integer> blocked,
      Map<Integer,Integer> hidden, String kind) 
  {
    StringBuilder txt = new StringBuilder();
    
    List<Course> matches = new ArrayList<>();
    
    for (Integer courseId : blocked) {
      matches.add(Course.loadFromDB2(courseId));
    }
    
    if (!matches.isEmpty()) {
      Evaluation evaluation = matches.get(0).getEvaluation();
      
      int minVotes = ProjectSettings.minVotes.getIntValue((TextStore) evaluation);
      
      txt.append(HtmlTags.wrapParagraph("Da f&uuml;r folgende " + Course.getTermNamePlural(evaluation) + 
          " bislang weniger als " + minVotes + " <u>" + kind + "-Frageb&ouml;gen</u> ausgef&uuml;llt wurden, werden " +
          "die Daten dieser B&ouml;gen nicht angezeigt / exportiert:"));
      txt.append("<ul>");
      
      Collections.sort(matches);
      
      for (Course match : matches) {
        txt.append(HtmlTags.wrapListItem(match.getName15() + " (Anzahl betroffener B&ouml;gen: " +
            hidden.get(match.getIdChecked()) + ")"));
      }
      
      txt.append("</ul>");
    }
    
    return txt.toString();
  }
  
  /**
   * Returns a filter of the raw ids that stay visible when at least one survey hides records, and
   * null when nothing is hidden or the list is empty.
   */
  @Nullable
  public static RawIdFilter filter(List<Course> surveys, PendingState pendingState) {
    VoteCountChecker voteCountChecker = build(surveys);
    
    if (voteCountChecker == null)
      return null;
    
    List<Integer> rowIds = new ArrayList<>();
    
    boolean hiddenRecords = false;
    
    for (Course survey : surveys) {
      List<Integer> surveyRowIds = new ArrayList<>();
      
      // Paper and online counts come from the duration flag false and true; pending counts are
      // looked up only for the two pending states and otherwise stay zero.
      int numPaperVotes = VoteRepository.countVotesByDuration(survey, false);
      int numOnlineVotes = VoteRepository.countVotesByDuration(survey, true);
      
      int numPendingVotes = 0;
      
      switch (pendingState) {
        case WITH_PENDING:
          numPendingVotes = ExtraSources.countPending(Collections.singletonList(survey), false);
          break;
        case WITH_PENDING_AND_ONLINE_SHOWN:
          numPendingVotes = ExtraSources.countPending(Collections.singletonList(survey), true);
          break;
        default:
          break;
      }
      
      boolean includeOnlineShown = (pendingState == PendingState.WITH_PENDING_AND_ONLINE_SHOWN);
      
      
      // A survey takes the detailed path if any kind with votes is not visible, and pending counts
      // here only when the pending state includes pending records.
      if ((numPaperVotes > 0 && !voteCountChecker.isPaperVisible(survey) ||
          numOnlineVotes > 0 && !voteCountChecker.isOnlineVisible(survey) ||
          pendingState.hasPending() && (numPendingVotes > 0 && !voteCountChecker.isPendingVisible(survey)))) 
      {
        hiddenRecords = true;
        
        Integer surveyId = survey.getIdChecked();
        
        if (numPaperVotes > 0) {
          if (voteCountChecker.isPaperVisible(survey)) {
            surveyRowIds.addAll(VoteRepository.findRawIdsByDuration(survey, false));
          } else {
            voteCountChecker.hasPaperHidden = true;
            voteCountChecker.paperCounts.put(surveyId, numPaperVotes);
          }
        }
        
        
        if (numOnlineVotes > 0) {
          if (voteCountChecker.isOnlineVisible(survey)) {
            surveyRowIds.addAll(VoteRepository.findRawIdsByDuration(survey, true));
          } else {
            voteCountChecker.hasOnlineHidden = true;
            
            int numHiddenOnline;
            
            numHiddenOnline = VoteRepository.countVotesByDuration(survey, true);
            
            voteCountChecker.onlineCounts.put(surveyId, numHiddenOnline);
          }
        }
        
        if (numPendingVotes > 0 && pendingState.hasPending()) {
          if (voteCountChecker.isPendingVisible(survey)) {
            surveyRowIds.addAll(ExtraSources.findPendingRawIds(survey, includeOnlineShown));
          } else {
            voteCountChecker.hasPendingHidden = true;
            voteCountChecker.pendingCounts.put(surveyId, numPendingVotes);
          }
        }
      } else {
        // prepare everything for surveys 
        // without any participant restrictions violations
        surveyRowIds.addAll(VoteRepository.findRawIdsWithoutToken(survey));

        // Pending raw ids are added only for pending states, passing includeOnlineShown, which is
        // true only for WITH_PENDING_AND_ONLINE_SHOWN.
        if (pendingState.hasPending())
          surveyRowIds.addAll(ExtraSources.findPendingRawIds(survey, includeOnlineShown));
      }
      
      rowIds.addAll(surveyRowIds);
    }
    
    // if records were hidden return a filter otherwise null
    if (hiddenRecords) {
      // The dialog is skipped without a display, so headless runs still get the filter.
      if (!GraphicsEnvironment.isHeadless())
        SwingHelpers.showFrameDialog("Nicht alle Daten k\u00f6nnen angezeigt / exportiert werden", voteCountChecker.buildMessage(), true, Application.getMainFrame());
      
      return new RawIdFilter(rowIds);
    } else return null;
  }
  
  
}
