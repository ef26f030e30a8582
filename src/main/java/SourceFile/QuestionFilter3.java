/*
 * Decides whether question blocks are visible for a questionnaire's answers, and builds the block
 * trees used for display. A block's own condition is either an OGNL filter formula or a chain of
 * FilterConditions; each condition checks the stored answers of its question, after first checking
 * that question's own block. isVisibleForAll applies this up the parent chain, and isBlockVisible
 * applies it down a QuestTreeNode tree. collectScaleBlocks nests scale headings with groupByBlock
 * and then wraps filtered blocks using one shared BlockTreeBuilder.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.model.ZensusOgnlContext;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ognl.Ognl;
import ognl.OgnlException;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QuestionFilter3 {
  private static final Logger LOG = Logger.getLogger(QuestionFilter3.class.getName());

  public static boolean isVisible(QuestionnaireModel model, @NotNull Frage q, @Nullable Person person) {
    return isVisibleForAll(model, q.getQuestionBlock(), person);
  }

  public static boolean isVisibleForAll(QuestionnaireModel model, @NotNull QuestionBlock3 block,
                                               @Nullable Person person) {
    // A null person gives a null id, so answer keys are then built without a person.
    Integer personId = person == null? null : person.getId();
    QuestionBlock3 curBlock = block;
    // Walks from the block up through getParent until null; the first failing block hides the
    // question, and a top-level block needs only its own condition.
    while (curBlock != null) {
      if (!evaluateCondition(model, curBlock, personId)) {
        return false;
      }
      curBlock = curBlock.getParent();
    }
    return true;
  }

  /**
   * Macht keine rekursive Prüfung - d. h. die Bedingungen, die für übergeordnete Blöcke gelten, werden nicht berücksichtigt!
   * Siehe isVisibleForAll().
   */
  public static boolean evaluateCondition(QuestionnaireModel model, QuestionBlock3 block,
                                          @Nullable Integer personId) {
    String formula = block.getFilterFormula();

    // A non-empty formula takes precedence, and the FilterCondition list is then ignored.
    if (!Stuff.isEmptyText(formula)) {
      ZensusOgnlContext w = new ZensusOgnlContext();
      w.setSource(model);
      try {
        formula = CodePlanExpression.stripComments(formula);
        // Evaluated with the model as OGNL source after comments are stripped; a non-Boolean
        // result counts as hidden, and an OgnlException is logged and also counts as hidden.
        Object v = Ognl.getValue(formula, w);
        if (!(v instanceof Boolean)) {
          return false;
        }

        return (Boolean) v;
      } catch (OgnlException e) {
        LOG.log(Level.WARNING, e.getMessage(), e);
      }
      return false;
    }
    else {
      int numConditions = block.getFilterCount();
      // With no formula and no conditions the block is always shown.
      if (numConditions == 0) {
        return true;
      }

      FilterCondition condition = block.getFilter(0);
      boolean visible = matchesFilter(model, personId, condition);

      FilterConjunction logOp;

      // Conditions are folded left to right with no precedence, each joined by the connector of
      // the previous condition. Example: A(AND), B(OR), C gives (A && B) || C, and the last
      // condition's connector is never read. A connector other than AND or OR leaves the result
      // unchanged.
      for (int i = 1; i < numConditions; i++) {
        logOp = condition.getConnector();
        condition = block.getFilter(i);

        if (logOp == FilterConjunction.AND) {
          visible = visible && matchesFilter(model, personId, condition);
        } else if (logOp == FilterConjunction.OR) {
          visible = visible || matchesFilter(model, personId, condition);
        }
      }
      return visible;
    }
  }

  private static boolean matchesFilter(QuestionnaireModel model, @Nullable Integer personId,
                                       FilterCondition condition) {
    Frage q = condition.getQuestion();
    // Only the filter question's own block is checked here, not its parents; a filter on a
    // question in a hidden block is never met.
    if (!evaluateCondition(model, q.getQuestionBlock(), personId)) {
      return false;
    }

    Language lang = model.getLanguage();
    Map<String, List<String>> answers = model.getAnswers();
    int itemIndex = 0;

    FilterType filterType = condition.getType();
    final String qTypeText = q.getType().getLabel(); // für Debug

    List<String> responses;
    // The person id enters the answer key only when isOwnedByLecturer() is true, and the key
    // always uses item index 0.
    Integer pId = q.isOwnedByLecturer()? personId : null;
    responses = answers.get(QuestionItem2.createFromQuestion(q, lang, null, pId, null,
      null, itemIndex)
      .toKey());
    List<String> responsesDual = null;

    ItemOrder dual = q.getDualMarker();
    // Only the first question of a dual pair also looks up the answers of its second scale.
    if (dual == ItemOrder.FIRST) {
      Frage qDual = condition.getSecondaryQuestion();
      responsesDual = answers.get(QuestionItem2.createFromQuestion(qDual, lang, null, pId,
        null, null, itemIndex).toKey());
    }

    // With no answers on either scale the condition fails; with answers but no selected filter
    // values it passes.
    if ((responses == null || responses.isEmpty()) &&
      (responsesDual == null || responsesDual.isEmpty())) {
      return false;
    }

    List<String> fci = condition.getAnswers();
    List<String> fciDual = null;
    if (dual == ItemOrder.FIRST) {
      fciDual = condition.getSecondaryAnswers();
    }
    if ((fci == null || fci.isEmpty()) && (fciDual == null || fciDual.isEmpty())) {
      return true;
    }

    if (q.isMcChoice()) {
      // Filter values are converted for multiple-choice questions so they compare with the stored
      // responses.
      fci = q.toCanonicalDisplay(fci);
    }

    // Each type first checks the question kind; a mismatch is logged as severe and the block is
    // shown rather than hidden.
    if (filterType == FilterType.ALL) {
      // Wenn es keine MC-Frage ist, macht ALL keinen Sinn -> keine Filterung vornehmen
      if (!q.isMcChoice()) {
        logSevere("filtering type ALL and question type " + qTypeText + " don't match; displaying block");
        return true;
      }

      // Nur Teilmenge?
      assert responses != null;
      assert fci != null;

      // ALL requires every selected value among the responses. Example: filter {a, b} and
      // responses {a, c}: b is missing, so the result is false.
      for (String fi : fci) {
        if (!responses.contains(fi)) {
          return false;
        }
      }
      return true;
    } else if (filterType == FilterType.ANY) {
      // Wenn es keine MC-Frage ist, macht ANY keinen Sinn -> keine Filterung vornehmen
      if (!q.isMcChoice()) {
        logSevere("filtering type ANY and question type " + qTypeText + " don't match; displaying block");
        return true;
      }

      // Irgendwas?
      assert responses != null;
      assert fci != null;

      for (String fi : fci) {
        if (responses.contains(fi)) {
          return true;
        }
      }
      return false;
    } else if (filterType == FilterType.ONEOF) {
      if (!q.isScaled()) {
        logSevere("filtering type ONEOF and question type " + qTypeText + " don't match; displaying block");
        return true;
      }
      // eine skalierte Frage hat immer nur eine Antwort
      simpleScaledCheck:
      {
        // Both scales are compared after slider rounding, and a match on either one is enough for
        // ONEOF.
        if (fci != null && fci.contains(parseSliderValue(q, responses))) {
          return true;
        }

        if (fciDual != null && fciDual.contains(parseSliderValue(q, responsesDual))) {
          return true;
        }

      }
      return false;
    } else if (filterType == FilterType.ONEOFEACH) {
      if (!q.isScaled()) {
        logSevere("filtering type ONEOFEACH and question type " + qTypeText + " don't match; displaying block");
        return true;
      }
      if (q.getDualMarker() != ItemOrder.FIRST) {
        logSevere("filtering type ONEOFEACH and question type " + qTypeText + " without dual scale don't match; displaying block");
        return true;
      }

      boolean p1;
      boolean p2;

      // ONEOFEACH needs a match on both scales, so a missing answer on either scale fails.
      p1 = p2 = false;

      // 1st
      if (fci != null && fci.contains(parseSliderValue(q, responses))) {
        p1 = true;
      }
      if (fciDual != null && fciDual.contains(parseSliderValue(q, responsesDual))) {
        p2 = true;
      }

      return p1 && p2;
    } else if (filterType == FilterType.ONEOFRANGES) {
      if (!q.isNumber()) {
        logSevere("filtering type ONEOFRANGES and question type " + qTypeText + " don't match; displaying block");
        return true;
      }

      assert responses != null;
      assert fci != null;

      String f = q.getFormatString(Language.CANONICAL_LANGUAGE);

      // Only the first response and the first filter entry are compared, using the
      // canonical-language number format.
      return Strings.matchesRanges(responses.get(0), fci.get(0), f);
    } else if (filterType == FilterType.DATE) {
      if (!q.isNumber() && !q.isDate()) {
        logSevere("filtering type DATE and question type " + qTypeText + " don't match; displaying block");
        return true;
      }

      assert responses != null;
      assert fci != null;

      // dabei 1/2: haben wir ein Datum oder ein Zahlenfeld?
      if (q.isNumber()) {
        /*
         * Im Zahlenfeld muss folgendes Format vorherrschen:
         *
         * ##.##.####
         */
        String format = q.getFormatString(Language.CANONICAL_LANGUAGE);
        // Number fields are treated as dates only with exactly this mask: the response is filled
        // into the mask, turned into JJJJMMTT by parseDate, then compared.
        if (format != null && format.equals("##.##.####")) {
          return matchesDateCondition(parseDate(applyFormat(responses.get(0), format)), fci.get(0));
        } else {
          logSevere("filtering type DATE for number question, but format != ##.##.####; displaying " +
            "block");
          return true;
        }
      } else {
        // 2/2: Datumsfrage
        return matchesDateCondition(responses.get(0), fci.get(0));
      }


    } else {
      logSevere("unknown filtering type " + filterType + "; displaying block");
      return true;
    }
  }

  private static void logSevere(String msg) {
    LOG.log(Level.SEVERE, msg);
  }

  private static String parseSliderValue(Frage q, @Nullable List<String> sliderInstances) {
    // Only the first instance is read; null, an empty list or a null first entry gives null.
    if (sliderInstances == null || sliderInstances.isEmpty() || sliderInstances.get(0) == null) {
      return null;
    }

    String r = sliderInstances.get(0);

    // Slider answers are rounded to whole numbers, e.g. "3.6" becomes "4"; "-99" is kept as it is,
    // and an unparsable value gives null.
    if (q.usesSlider() && !r.equals("-99")) {
      try {
        r = String.valueOf(Math.round(Float.parseFloat(r)));
      } catch (NumberFormatException ex) {
        logSevere("could not parse float value for scaled question with slider: " + r);
        return null;
      }
    }


    return r;

  }

  private static String applyFormat(String r, String mask) {
    if (mask == null) {
      return r;
    }
    return Strings.fillHashes(r, mask);
  }

  /**
   * Nimmt Datumswerte im YYYYMMDD-Stil und interpretiert sie nach den im Filter eingestellten
   * Vergleichsregeln.
   *
   * @param responseValue Datum
   * @param filterDate    Formel
   */
  private static boolean matchesDateCondition(@NonNls String responseValue, @NonNls String filterDate) {
    // Blank or "-99" answers never match. Values are compared as strings, which orders
    // fixed-length JJJJMMTT dates chronologically; e.g. "am:01.02.2020" becomes "20200201" and
    // matches only that exact value.
    if (Stuff.isNullOrBlank(responseValue, true) || responseValue.equals("-99")) {
      return false;
    }

    if (filterDate.startsWith("am:")) {
      String compare = parseDate(filterDate.substring(3));

      return compare != null && responseValue.compareTo(compare) == 0;
    }

    if (filterDate.startsWith("vor:")) {
      String compare = parseDate(filterDate.substring(4));

      return compare != null && responseValue.compareTo(compare) < 0;
    }

    if (filterDate.startsWith("nach:")) {
      String compare = parseDate(filterDate.substring(5));

      return compare != null && responseValue.compareTo(compare) > 0;
    }

    if (filterDate.startsWith("von:")) {
      // The range form reads the start date from characters 4 to 14 and the end date from 19 to
      // 29, both ends inclusive; an unknown prefix or an unparsable date gives false.
      String compare  = parseDate(filterDate.substring(4, 14));
      String compare2 = parseDate(filterDate.substring(19, 29));

      return compare != null && compare2 != null && responseValue.compareTo(compare) >= 0 && responseValue.compareTo(compare2) <= 0;
    }

    return false;
  }

  /**
   * Wenn ok, dann Datum zurückgeben, sonst null
   *
   * Als Eingabe TT.MM.JJJJ
   * Als Ausgabe JJJJMMTT
   */
  private static String parseDate(String date) {
    // Example: "05.03.2021" matches and becomes "20210305"; anything else than two-digit day,
    // two-digit month and four-digit year gives null.
    Pattern p = Pattern.compile("^(\\d\\d)\\.(\\d\\d)\\.(\\d\\d\\d\\d)$");
    Matcher m = p.matcher(date);
    if (m.matches()) {
      return m.group(3) + m.group(2) + m.group(1);
    } else {
      return null;
    }
  }

  /**
   * Es entsteht eine Baumstruktur, in dem Kindblöcke als Elemente bei ihrem übergeordneten Block
   * angehängt werden.
   */
  public static Map<AnswerGroup, List<QuestTreeNode>> collectScaleBlocks(List<AnswerGroup> flatAnswerGroups) {
    Map<AnswerGroup, List<QuestTreeNode>> m = new HashMap<>();
    // One builder is shared across all groups, so filtered blocks still open at the end of one
    // group are reopened around the next group's items.
    BlockTreeBuilder builder = new BlockTreeBuilder();
    for (AnswerGroup ag : flatAnswerGroups) {
      List<QuestionItem2> answers = groupByBlock(ag);

      m.put(ag, builder.build(answers));
    }
    return m;
  }

  private static List<QuestionItem2> groupByBlock(AnswerGroup ag) {
    List<QuestionItem2> items = new LinkedList<>();
    QuestionItem2 container = null;
    for (QuestionItem2 current : ag.getAnswers()) {
      switch (current.getType()) {
        case SCALE_HEADING:
          // Top-level headings have their children cleared and go into the result; nested headings
          // become children of the enclosing heading, and each heading becomes the new container.
          if (container == null) {
            current.clearChildren();
            items.add(current);
          } else {
            container.addChild(current);
          }
          container = current;
          break;
        case SCALE_FOOTER:
          // A footer moves back to the container's parent; a footer without an open heading is
          // skipped.
          if (container != null) {
            container = container.getParent();
          }
          break;
        default:
          if (container == null) {
            items.add(current);
          } else {
            container.addChild(current);
          }
      }
    }
    return items;
  }
  public static boolean isBlockVisible(QuestTreeNode model, QuestionnaireModel ctx) {
    // Nodes that are not filtered blocks are always visible, so a filtered block whose condition
    // holds is shown as soon as it has one such child.
    if (!model.isFilteredBlock2()) {
      return true;
    }

    if (!evaluateCondition(ctx, model.getQuest(), null)) {
      return false;
    }

    final List<QuestTreeNode> children = model.getChildren();

    if (children.isEmpty()) {
      // when all children are removed, a block is essentially empty
      return false;
    }

    return StreamEx.of(children).anyMatch(child -> isBlockVisible(child, ctx));
  }
}
