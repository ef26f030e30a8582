package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

/**
 * Calculates a variable containing all answers and some statistics for Coded answers plots.
 */
public class CodedAnswerChart extends QuestionDistribution {

  private static final Logger LOGGER = Logger.getLogger(CodedAnswerChart.class.getName());

  /**
   * Group percentages and thresholds are static, so creating another chart changes them for every
   * existing instance.
   */
  private static int topPercent;

  private static int bottomPercent;

  private static int topThreshold = -1;

  private Color primaryColor;
  private Color secondaryColor;
  private Color tertiaryColor;

  /**
   * Group of top scoring students
   */
  private List<Course> topGroup;

  /**
   * Group of bottom scoring students
   */
  private List<Course> bottomGroup;

  private CodedAnswerChart(Course course, Frage quest, EventScope scope, boolean median,
	      List<Course> ms, BaseEvalData answerProvider, Language lang, 
	      int topPercent, int bottomPercent, Color primaryColor, Color secondaryColor, Color tertiaryColor) {
	  super(course, quest, null, scope, median, ms, answerProvider, lang);
	  // Writes the shared static percentages used by all threshold computations.
	  CodedAnswerChart.topPercent = topPercent;
	  CodedAnswerChart.bottomPercent = bottomPercent;
	  this.primaryColor = primaryColor;
	  this.secondaryColor = secondaryColor;
	  this.tertiaryColor = tertiaryColor;
	  this.answerProvider = answerProvider;
	  this.question = quest;
	  
	}

  private static int topCount = 0;
  private static int bottomCount = 0;

  private Frage question;
  private BaseEvalData answerProvider;
  /**
   * key: answer from DB; value: answer displayed in diagram
   */
  private HashMap<String, String> answerLabels;

  /**
   * Creates the CodedAnswerChart.
   * 
   * @return the CodedAnswerChart or null if no question is given
   */
  public static CodedAnswerChart create(Course comparisonCourse, Frage question, EventScope scope,
      Boolean median, Boolean excluded, BaseEvalData answerProvider, int topPercent, int bottomPercent, Color primaryColor, Color secondaryColor, Color tertiaryColor) {
    return create(comparisonCourse, question, scope, median, excluded, answerProvider, Language.CANONICAL_LANGUAGE, topPercent, bottomPercent, primaryColor, secondaryColor, tertiaryColor);
  }

  public static CodedAnswerChart create(Course comparisonCourse, Frage question, EventScope scope,
      Boolean median, Boolean excluded, BaseEvalData answerProvider, Language displayedLanguage, int topPercent, int bottomPercent, Color primaryColor, Color secondaryColor, Color tertiaryColor) {
    if (question == null) {
      return null;
    }

    // resolve median if not given
    if (median == null) {
      Evaluation evaluation = comparisonCourse.getEvaluation();
      SummaryStatType statType = EvalMode.ANSWERS_DISPLAY_ALGORITHM
          .getComparisonValue(evaluation);
      median = statType == SummaryStatType.MEDIAN;
    }

    // resolve excluded if not given
    if (excluded == null) {
      excluded = EvalMode.COMPARISON_EXCLUDED.isEnabled(
          comparisonCourse.getEvaluation());
    }

    // When excluded, the comparison course alone is passed on; otherwise null.
    List<Course> ms = excluded ? Collections.singletonList(comparisonCourse) : null;

    CodedAnswerChart res = new CodedAnswerChart(comparisonCourse, question, scope, median, ms, answerProvider, displayedLanguage, topPercent,
    	bottomPercent, primaryColor, secondaryColor, tertiaryColor);
    return res;
  }

  /**
   * Computes the score threshold of the top group from the distinct total scores and caches it.
   * 
   * @return the lowest score of the top group or -1 if there is no top group
   */
  public static int computeMedian() {
    List<Integer> totalPoints = new ArrayList<Integer>();
    for (Course courseOfm : Application.getDatabase().getCourses()) {
      if (ScoreCache.hasAnyAnswer(courseOfm)) {
        int totalScore = ScoreCache.getTotalPoints(courseOfm);
        if (!totalPoints.contains(totalScore)) {
          totalPoints.add(totalScore);
        }
      }
    }
    Collections.sort(totalPoints);
    int topCountLocal = 0;
    // Percentages apply to distinct scores, not to courses; e.g. 7 distinct scores at 30 % gives
    // round(2.1) = 2, so the second highest score is the threshold.
    if (!totalPoints.isEmpty() && topPercent != 0) {
      topCountLocal = (int) Math.round(totalPoints.size() * topPercent / 100d);
    }
    if (topCountLocal > 0) {
      // Also stored in the static topThreshold, which computeBottomThreshold reads to avoid
      // overlap.
      topThreshold = totalPoints.get(totalPoints.size() - topCountLocal);
    } else {
      topThreshold = -1;
    }
    return topThreshold;
  }


  @Override
  protected void addLabels(Frage question, List<String> rawLabels, Language displayedLanguage) {
    super.addLabels(question, rawLabels, displayedLanguage);
    // Labels are mapped to answers by index, so mismatched lists leave answerLabels unset.
    if (rawLabels.size() != labels.size())
    {
      LOGGER.log(Level.SEVERE,
          "Number of displayed answers has to match number of real answers.");
      return;
    }
    ChoiceLayout settings = question.getValueKind(displayedLanguage);
    final boolean codedAll = settings == ChoiceLayout.CODED || settings == ChoiceLayout.CODED_MANY;
    if (!codedAll && !question.isCodedAnswers() && !question.isKPrim())
      return;
    answerLabels = new HashMap<String, String>(rawLabels.size());
    for (int i = 0; i < rawLabels.size(); i++)
      answerLabels.put(rawLabels.get(i), labels.get(i));
  }


  public List<String> getAnswers(Course course) {
    List<String> answers;
    // Without coded labels the raw answer texts are returned; a KPrim question without labels
    // yields an empty list.
    if (!question.isKPrim() && answerLabels == null) {
      return getAnswerTexts(course);
    }
    answers = new ArrayList<String>();
    if (answerLabels == null)
      return answers;
    for (Map.Entry<String, String> e : answerLabels.entrySet())
      if (getAnswerTexts(course).contains(e.getKey()))
        answers.add(e.getValue());
    return answers;
  }


  /**
   * Computes the bottom border. Bottom group doesn't overlap with top group.
   * 
   * @return the bottom border (students with this score or less belong to bottom group)
   */
  public static int computeBottomThreshold() {
    List<Integer> totalPoints = new ArrayList<Integer>();
    for (Course courseOfm : Application.getDatabase().getCourses()) {
      if (ScoreCache.hasAnyAnswer(courseOfm)) {
        int totalScore = ScoreCache.getTotalPoints(courseOfm);
        if (!totalPoints.contains(totalScore)) {
          totalPoints.add(totalScore);
        }
      }
    }
    Collections.sort(totalPoints);
    int resBottomCount = 0;
    if (!totalPoints.isEmpty() && bottomPercent != 0) {
      double raw = totalPoints.size() * bottomPercent / 100d;
      // Exact halves round down, e.g. 5 distinct scores at 50 % gives 2.5, hence 2, where top
      // counts round half up.
      if (Math.ceil(raw) - raw == .5) {
        // exact halves are rounded down
        resBottomCount = (int) Math.floor(raw);
      } else {
        resBottomCount = (int) Math.round(raw);
      }
    }
    int border;
    if (resBottomCount > 0) {
      if (resBottomCount <= totalPoints.size()) {
        border = totalPoints.get(resBottomCount - 1);
        // correction for the case where top and bottom threshold are the same
        if (border == topThreshold) {
          if (resBottomCount >= 2) {
            border = totalPoints.get(resBottomCount - 2);
          } else {
            border = -1;
          }
        }
      } else {
        border = -1;
      }
    } else {
      border = -1;
    }
    return border;
  }

  /**
   * the color that should be used when displaying answers in a Coded Answer plot
   */
  public Color getPrimaryColor() {
    return primaryColor;
  }

  public Color getSecondaryColor() {
    return secondaryColor;
  }

  public Color getTertiaryColor() {
    return tertiaryColor;
  }

  /**
   * Get Groups of best scoring students.
   * 
   * @param recompute if true, recompute groups
   */
  private List<Course> getTopGroup(boolean recompute) {
    // Computing one group triggers the other, then removes the overlap and refreshes the static
    // counters.
    if (topGroup == null || recompute) {
      topGroup = new ArrayList<Course>();
      int topThreshold = computeMedian();
      // collect all with a score of at least the threshold
      for (Course m : Application.getDatabase().getCourses()) {
        if (ScoreCache.hasAnyAnswer(m)) {
          if (topThreshold >= 0 && ScoreCache.getTotalPoints(m) >= topThreshold) {
            topGroup.add(m);
          }
        }
      }
      // update top/ bottom size counter
      if (bottomGroup == null) {
        getBottomGroup(true);
      } else {
        updateGroups();
      }
    }
    return topGroup;
  }

  /**
   * Removes the members of the top group from the bottom group and updates the group sizes
   */
  private void updateGroups() {
    Set<Course> equalMembers = new HashSet<Course>();
    for (Course member : bottomGroup) {
      if (topGroup.contains(member)) {
        equalMembers.add(member);
      }
    }
    if (!equalMembers.isEmpty()) {
      bottomGroup.removeAll(equalMembers);
    }
    bottomCount = bottomGroup.size();
    topCount = topGroup.size();
  }

  /**
   * Get Groups of worst scoring students.
   * 
   * @param recompute if true, recompute groups
   */
  private List<Course> getBottomGroup(boolean recompute) {
    if (bottomGroup == null || recompute) {

      bottomGroup = new ArrayList<Course>();
      int bottomThreshold = computeBottomThreshold();
      // collect all with score <= bottomThreshold
      for (Course m : Application.getDatabase().getCourses()) {
        if (ScoreCache.hasAnyAnswer(m) && ScoreCache.getTotalPoints(m) <= bottomThreshold) {
          bottomGroup.add(m);
        }
      }
      // update top/ bottom size counter
      if (topGroup == null) {
        // topGroup needs correspondence with bottomGroup
        getTopGroup(true);
      } else {
        updateGroups();
      }
    }
    return bottomGroup;
  }

  public List<String> getAnswerTexts(Course course) {
    return answerProvider.answerTextsOf(course, question);
  }

  public boolean isTop(Course course) {
    return getTopGroup(false).contains(course);
  }

  public boolean isBottom(Course course) {
    return getBottomGroup(false).contains(course);
  }

  /**
   * @return the size of the top group
   */
  public static int getTopCount() {
    return topCount;
  }

  /**
   * @return the size of the bottom group
   */
  public static int getBottomCount() {
    return bottomCount;
  }

  /**
   * @return the number of students with scores that belong to neither the top nor the bottom group
   */
  public static int getMiddleCount() {
    // Counts courses with any answer that fall in neither group; clamped at 0.
    return Math.max(0,
        (int) StreamEx.of(Application.getDatabase().getCourses()).filter(ScoreCache::hasAnyAnswer).count() - bottomCount
            - topCount);
  }
}
