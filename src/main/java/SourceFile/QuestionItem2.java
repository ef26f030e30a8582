/*
 * Models one printable row of a questionnaire layout, such as a title, scale heading, battery,
 * question, select row or block marker. Static factories set the row type plus the fields that
 * type uses, and the getters read those fields or load the row's question through
 * Frage.loadFromDB2 to answer text, layout and validation queries. The same fields mean different
 * things per type: number may be a question id, a block id, a negative marker or a signed answer
 * range id, and extent may be a signed scale size, a column count, a distance or a permutation
 * value. Rows are chained through link (second scale, owning battery, next question), and battery
 * and summary rows build their children lazily on the first getChildren call and keep them.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.apache.commons.validator.routines.IBANValidator;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for a question instruction line.
 * <p>
 * Used for connection answers and/or row attributes to questions. Questions may be displayed multiple time with additional infos attached to them.
 * <p>
 * If you need to distinct instructions use the {@link QuestionItem2#toKey()} method to get a unique key.
 */
public class QuestionItem2 implements Serializable {

  /**
   * Decides which of the other fields are meaningful and which branch every getter takes; each
   * factory sets it, and toString and hashCode dereference it.
   */
  private RowType type;

  private Language language;

  /**
   * For question rows the question record id; question() only loads a question when it is positive
   * and the type is not a scale heading, validation or filtered block row. Scale headings keep a
   * signed answer range id here, with 0 or null meaning the answers are stored inline.
   */
  private Integer number;

  /**
   * Person id as a string; toKey and answerKey append it after a "+", and getText parses it with
   * Integer.parseInt to fill person placeholders.
   */
  private String suffix;

  private Integer sectionId;

  private Integer formatId;

  /**
   * Per-language titles, used by getText only when number is null; the entry for the row's
   * language is looked up.
   */
  private Map<Language, String> titles;

  private String text;

  private String caption;

  private String note;

  /**
   * Signed scale size for scale headings and battery headers (negative means reversed), formula
   * index for formula rows, column count, paper distance or permutation value for the marker rows.
   */
  private Integer extent;

  /**
   * Answer labels, select candidates, battery sub-question ids or answer keys of the form
   * "id:code", depending on type.
   */
  private List<String> answers;

  private boolean marked;

  /**
   * Two weights from weightsFor that add up to 1: the question text column first, the answer area
   * second.
   */
  private float[] split;

  private int columnWidth;

  private int gap;

  /**
   * Created once in the constructor and never reassigned, so equals and hashCode can use it
   * without a null check.
   */
  @NotNull
  private final List<String> extras;

  /**
   * Stays null until getChildren or addChild runs; getChildren uses the null to know it still has
   * to build the child rows.
   */
  private List<QuestionItem2> children;

  /**
   * Set by addChild and by expandFormulaRows to the row that owns this one.
   */
  private QuestionItem2 parent;

  /**
   * Follow-on row: the second scale of a double heading, the battery behind a header or child row,
   * or the next row of a question chain.
   */
  private QuestionItem2 link;

  /**
   * Only the factories create rows, so every row leaves its factory with a type set; children
   * start as null to trigger lazy building.
   */
  private QuestionItem2() {
    this.extras = new LinkedList<>();
    this.children = null;
    this.parent = null;
  }

  static QuestionItem2 createTitle(final String title) {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.TITLE;
    result.text = title;
    return result;
  }

  /**
   * getText returns the map entry for the given language when the row has no number.
   */
  static QuestionItem2 createTranslatedTitle(final Map<Language, String> title, final Language language) {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.TITLE;
    result.titles = title;
    result.language = language;
    return result;
  }

  /**
   * Number -2 is non-positive, so question() yields null and getText answers with a fixed key
   * instead of a question label.
   */
  static QuestionItem2 createTutorSelect(List<String> tutors) {
    final QuestionItem2 result = new QuestionItem2();
    result.number = Integer.parseInt("-2");
    result.type = RowType.TUTOR_SELECT;
    result.answers = tutors;

    return result;
  }

  /**
   * Dozent ids must be numeric, since each is parsed with Integer.parseInt and resolved to a
   * person whose formatted name goes into a set. If two ids format to the same name, say "4" and
   * "9", the set has 1 entry for 2 ids and extent becomes 1; otherwise extent stays null.
   */
  static QuestionItem2 createDozentSelect(List<String> dozents) {
    final QuestionItem2 result = new QuestionItem2();
    result.number = Integer.parseInt("-3");
    result.type = RowType.DOZENT_SELECT;
    result.answers = dozents;
    if (Set.copyOf(StreamEx.of(dozents).map(Integer::parseInt).map(Person::getById).map(Person.FORMATTER::format).toList()).size() !=
        dozents.size()) {
      result.extent = 1; // formatted names are not unique
    }
    return result;
  }

  static QuestionItem2 createIteratingDozentSelect(List<String> dozents) {
    final QuestionItem2 result = new QuestionItem2();
    result.number = Integer.parseInt("-5");
    result.type = RowType.ITERATING_DOZENT_SELECT;
    result.answers = dozents;
    return result;
  }

  /**
   * The description value is kept in extent and returned by getPermutationCount; answers hold the
   * permutations for getPermutations.
   */
  public static QuestionItem2 createPermutationSelection(List<String> permutations, int description) {
    final QuestionItem2 result = new QuestionItem2();
    result.number = Integer.parseInt("-4");
    result.type = RowType.PERMUTATION_SELECTION;
    result.answers = permutations;
    result.extent = description;
    return result;
  }

  public static QuestionItem2 createScaleFooter() {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.SCALE_FOOTER;
    return result;
  }

  /**
   * Reversal is stored as the sign of extent: scale 5 reversed gives extent -5, which
   * getScaleCount turns back into 5 and isNegativeScale reports as negative. A fraegeBreite of 40
   * yields split {0.4, 0.6}. With masterRange set, rangeID must be non-null because negating it
   * unboxes it.
   */
  static QuestionItem2 createScaleHeading(final Integer rangeID,
      final int scale,
      final boolean reverse,
      final int breite,
      final int abstand,
      final int fraegeBreite,
      final Language language,
      final boolean masterRange) {
    final QuestionItem2 result = new QuestionItem2();
    // A master range is encoded as a negative number; isLeftScale treats any negative number as a
    // left scale, and the getters use Math.abs to get the range id back.
    result.number = masterRange ? -rangeID : rangeID;
    if (reverse) {
      result.extent = -scale;
    } else {
      result.extent = scale;
    }
    result.type = RowType.SCALE_HEADING;
    result.language = language;

    result.split = weightsFor(fraegeBreite);
    result.columnWidth = breite;
    result.gap = abstand;
    return result;
  }

  /**
   * The second heading gets fraegeBreite 0, so its split is {0, 1}; it hangs off link, which makes
   * hasSingleScale false and getOtherScale return it. Neither heading is a master range.
   */
  static QuestionItem2 createDoubleScaleHeading(final Integer rangeID1,
      final int scale1,
      final boolean reverse1,
      final int breite1,
      final int abstand1,
      final Integer rangeID2,
      final int scale2,
      final boolean reverse2,
      final int breite2,
      final int abstand2,
      final int fraegeBreite,
      final Language language) {
    final QuestionItem2 questionStub = createScaleHeading(rangeID1, scale1,
        reverse1, breite1, abstand1, fraegeBreite, language, false);
    questionStub.link = createScaleHeading(rangeID2, scale2, reverse2,
        breite2, abstand2, 0, language, false);
    return questionStub;
  }

  /**
   * The list must hold either the two end labels or one label per step; scale 5 with 3 answers
   * throws. The list is copied, so later changes to the caller's list do not reach the row.
   */
  static QuestionItem2 createAnswerScaleHeading(final List<String> answers,
      final int scale,
      final String description,
      final int breite,
      final int abstand,
      final String caption,
      final boolean reverse,
      final int fraegeBreite,
      final boolean noScale) {
    if (answers.size() != 2 && answers.size() != scale) {
      throw new IllegalArgumentException("bad answer list with size " + answers.size()); //$NON-NLS-1$
    }

    final QuestionItem2 result = new QuestionItem2();
    result.answers = new ArrayList<>(answers);
    result.text = description;
    result.caption = caption;
    if (reverse) {
      result.extent = -scale;
    } else {
      result.extent = scale;
    }
    result.type = RowType.SCALE_HEADING;
    // Both 0 and null send the scale getters to the inline answers, caption and text instead of an
    // AnswerRange.
    result.number = noScale ? Integer.valueOf(0) : null;

    result.split = weightsFor(fraegeBreite);
    result.columnWidth = breite;
    result.gap = abstand;
    return result;
  }

  /**
   * Built like createDoubleScaleHeading: the second heading hangs off link with split {0, 1}.
   */
  static QuestionItem2 createDoubleAnswerScaleHeading(final List<String> answers1,
      final int scale1,
      final String description1,
      final int breite1,
      final int abstand1,
      final String caption1,
      final boolean reverse1,
      final List<String> answers2,
      final int scale2,
      final String description2,
      final int breite2,
      final int abstand2,
      final String caption2,
      final boolean reverse2,
      final int fraegeBreite) {
    final QuestionItem2 questionStub = createAnswerScaleHeading(answers1, scale1,
        description1, breite1, abstand1, caption1, reverse1, fraegeBreite, false);
    questionStub.link = createAnswerScaleHeading(answers2, scale2, description2,
        breite2, abstand2, caption2, reverse2, 0, false);
    return questionStub;
  }

  /**
   * Sub-question ids go into answers as strings, and the layout key into caption, where
   * getBatteryMode reads it back through ColumnLayout.fromKey.
   */
  static QuestionItem2 createBattery(final List<Integer> questionIDs,
      final Integer id,
      final String note,
      final Integer person,
      final Integer rangeMin,
      final Integer rangeMax,
      final int splits,
      final ColumnLayout style,
      final Language language,
      final Integer sectionId,
      final Integer formatId) {
    final QuestionItem2 questionStub = new QuestionItem2();
    questionStub.answers = new ArrayList<>();
    for (final Integer i : questionIDs) {
      questionStub.answers.add(String.valueOf(i));
    }
    // Stores the bounds as "min:max" with null as 0, e.g. rangeMin 12 and rangeMax null give
    // "12:0"; createSubHeading reads the part before the colon and createExplanation the part
    // after it.
    questionStub.text = (rangeMin == null ? 0 : rangeMin) + ":" + (rangeMax == null ? 0 : rangeMax);
    questionStub.caption = style.getKey();
    questionStub.type = RowType.BATTERY;
    questionStub.split = weightsFor(splits);

    questionStub.number = id;
    questionStub.note = note;
    questionStub.suffix = person == null ? null : String.valueOf(person);
    questionStub.language = language;
    questionStub.sectionId = sectionId;
    questionStub.formatId = formatId;
    return questionStub;
  }

  /**
   * Builds the header row of a battery, linked back to it. In the questions-in-columns layout each
   * sub-question becomes a column labelled "id:label"; otherwise the columns are the answer values
   * of the battery's own question, with its refuse value as caption. Each call loads the questions
   * again, and titleFor and isNegativeScale call it on every query.
   */
  public static QuestionItem2 expandBattery(final QuestionItem2 battery, final ColumnLayout batteryLayout) {
    final QuestionItem2 header = new QuestionItem2();
    header.answers = new ArrayList<>();
    if (batteryLayout == ColumnLayout.QUESTIONS_IN_COLUMNS) {
      for (final String id : battery.answers) {
        final Frage questionStub = Frage.loadFromDB2(Integer.valueOf(id));
        header.answers.add(id + ":" + questionStub.getLabel(battery.language));
      }
    } else {
      header.answers = new ArrayList<>();
      final Frage questionStub = Frage.loadFromDB2(battery.number);
      header.answers.addAll(questionStub.getValues(battery.language));
      if (questionStub.hasRefuse()) {
        header.caption = questionStub.getRefuseValue(battery.language);
      }
    }
    // A negative extent marks the header as a reversed scale for isNegativeScale whenever it has
    // at least one column.
    header.extent = -header.answers.size();
    header.type = RowType.BATTERY;
    header.split = battery.split;
    header.link = battery;
    header.sectionId = battery.sectionId;
    header.formatId = battery.formatId;
    return header;
  }

  /**
   * Only type and number are set, so getBatteryMode resolves ColumnLayout.fromKey(null) from the
   * missing caption.
   */
  public static QuestionItem2 createBatteryOf(final Integer question) {
    final QuestionItem2 item = new QuestionItem2();
    item.type = RowType.BATTERY;
    item.number = question;

    return item;
  }

  /**
   * Erzeuge einen Zwischentitel
   */
  public static QuestionItem2 createSubHeading(QuestionItem2 other) {
    final int i = Integer.valueOf(other.text.replaceFirst(":.*", ""));
    if (i == 0) {
      return null;
    }
    final QuestionItem2 item = new QuestionItem2();
    item.number = i;
    item.type = RowType.SUB_HEADING;
    item.link = other;
    item.language = other.language;
    item.sectionId = other.sectionId;
    item.formatId = other.formatId;
    // The battery's widths, as its header row takes them: the first table may start here.
    item.split = other.split;

    return item;
  }

  /**
   * Erzeuge einen erklärenden Text
   */
  public static QuestionItem2 createExplanation(QuestionItem2 other) {
    // The greedy ".*:" strips up to the last colon, so "12:7" yields an explanation for question 7
    // and "12:0" yields null.
    final int i = Integer.valueOf(other.text.replaceFirst(".*:", ""));
    if (i == 0) {
      return null;
    }
    final QuestionItem2 item = new QuestionItem2();
    item.number = i;
    item.type = RowType.EXPLANATION;
    item.link = other;
    item.language = other.language;
    item.sectionId = other.sectionId;
    item.formatId = other.formatId;
    // The battery's widths, as its header row takes them: the first table may start here.
    item.split = other.split;

    return item;
  }

  /**
   * Keeps the localized values of the row's question that start with "+", without that marker, and
   * makes one battery row per formula. The formula at index i gets extent i + 1 and the answer
   * codes 2i + 1 and 2i + 2: the first formula "1" and "2", the second "3" and "4". getChildren
   * calls this for summary rows.
   */
  public List<QuestionItem2> expandFormulaRows() {
    final List<String> formulas = StreamEx.of(Frage.loadFromDB2(number).getValuesLocalized(language, true)).filter(f -> f.startsWith("+")) //$NON-NLS-1$
        .map(s -> s.substring(1)).toList();
    final List<QuestionItem2> result = new ArrayList<>();
    for (int i = 0; i < formulas.size(); i++) {
      final QuestionItem2 item = new QuestionItem2();
      item.text = formulas.get(i);
      item.type = RowType.BATTERY;
      item.number = number;
      item.split = split;
      item.extent = i + 1;
      item.note = note;
      item.language = language;
      item.link = this;
      item.parent = this;
      item.answers = new ArrayList<>();
      item.answers.add(String.valueOf(i * 2 + 1));
      item.answers.add(String.valueOf(i * 2 + 2));
      item.sectionId = sectionId;
      item.formatId = formatId;
      result.add(item);
    }
    return result;
  }

  /**
   * Expands a battery into its child rows, each linked back to this row. In the
   * questions-in-columns layout every answer value of the battery's question becomes a row whose
   * keys pair each sub-question id with the value's position: ids "7" and "8", suffix "3", second
   * value give "7+3:2" and "8+3:2". Otherwise every sub-question becomes a row with one key per
   * answer value, e.g. "7:1" to "7:4" for four values.
   */
  public List<QuestionItem2> buildQuestionRows(ColumnLayout batteryLayout) {
    final Frage questionStub = Frage.loadFromDB2(number);
    String refuseAnswer = null;
    if (questionStub.hasRefuse()) {
      refuseAnswer = questionStub.getRefuseValue(language);
    }

    final List<QuestionItem2> result = new LinkedList<>();

    if (batteryLayout == ColumnLayout.QUESTIONS_IN_COLUMNS) {
      int counter = 1;
      for (final String question : questionStub.getValues(language)) {
        final QuestionItem2 item = new QuestionItem2();
        item.text = question;
        item.type = RowType.BATTERY;
        item.number = number;
        item.split = split;
        item.suffix = suffix;
        item.note = note;
        item.language = this.language;
        item.link = this;
        item.answers = new ArrayList<>();
        for (String s : this.answers) {
          if (suffix != null) {
            // Changes only the loop's copy of the id, so the suffix is appended once per key and
            // answers keeps the bare ids.
            s += "+" + suffix;
          }
          item.answers.add(s + ":" + counter);
        }
        item.sectionId = sectionId;
        item.formatId = formatId;
        result.add(item);
        counter++;
      }
      // A refusable question gets one extra row whose keys use the code -99 instead of a position.
      if (refuseAnswer != null) {
        final QuestionItem2 item = new QuestionItem2();
        item.text = refuseAnswer;
        item.type = RowType.BATTERY;
        item.number = number;
        item.split = split;
        item.suffix = suffix;
        item.note = note;
        item.language = this.language;
        item.link = this;
        item.answers = new ArrayList<>();
        for (String s : this.answers) {
          if (suffix != null) {
            s += "+" + suffix;
          }
          item.answers.add(s + ":-99");
        }
        item.sectionId = sectionId;
        item.formatId = formatId;
        result.add(item);
      }
    } else {
      for (final String id : this.answers) {
        final Frage subQuestion = Frage.loadFromDB2(Integer.valueOf(id));
        final QuestionItem2 item = new QuestionItem2();
        item.text = subQuestion.getLabel(language);
        // In this layout the refuse text goes into each row's caption, not into a separate row.
        item.caption = refuseAnswer;
        item.type = RowType.BATTERY;
        item.number = Integer.valueOf(id);
        item.split = split;
        item.suffix = suffix;
        item.note = note;
        item.language = this.language;
        item.link = this;
        item.answers = new ArrayList<>();
        int counter = 1;
        String s = id;
        if (suffix != null) {
          s += "+" + suffix;
        }
        for (final String answer : questionStub.getValues(language)) {
          item.answers.add(s + ":" + counter++);
        }
        item.sectionId = sectionId;
        item.formatId = formatId;
        result.add(item);
      }
    }

    return result;
  }

  /**
   * Erzeuge einen erklärenden Text.
   */
  public static QuestionItem2 createExplanationText(String text) {
    final QuestionItem2 result = new QuestionItem2();
    result.text = text;
    result.type = RowType.EXPLANATION;
    result.split = weightsFor(50);
    return result;
  }

  /**
   * Erzeuge einen Titel.
   */
  public static QuestionItem2 createTitleText(String text) {
    final QuestionItem2 result = new QuestionItem2();
    result.text = text;
    result.type = RowType.TITLE;
    return result;
  }

  /**
   * Generate a new sub heading
   */
  public static QuestionItem2 createSubHeadingText(String heading) {
    final QuestionItem2 questionStub = new QuestionItem2();
    questionStub.text = heading;
    questionStub.type = RowType.SUB_HEADING;
    return questionStub;
  }

  /**
   * Erzwinge einen Seitenwechsel
   */
  public static QuestionItem2 createManualPageBreak() {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.MANUAL_PAPER_PAGE_BREAK;
    return result;
  }

  /**
   * Erzeuge einen manuellen Abstand
   */
  public static QuestionItem2 createManualPaperDistance(int extent) {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.MANUAL_PAPER_DISTANCE;
    result.extent = extent;
    return result;
  }

  static QuestionItem2 createKeepTogetherStart() {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.KEEP_TOGETHER_BLOCK_START;
    return result;
  }

  static QuestionItem2 createKeepTogetherEnd() {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.KEEP_TOGETHER_BLOCK_END;
    return result;
  }

  static QuestionItem2 createColumnsStart() {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.COLUMNS_BLOCK_START;
    return result;
  }

  /**
   * The extent is the column count read by getColumnsEndCount and getColumnCount.
   */
  static QuestionItem2 createColumnsEnd(int extent) {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.COLUMNS_BLOCK_END;
    result.extent = extent;
    return result;
  }

  static QuestionItem2 createBlockStart() {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.BLOCK_START;
    return result;
  }

  static QuestionItem2 createBlockEnd() {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.BLOCK_END;
    return result;
  }

  /**
   * The block id is kept in number, which question() ignores for this type; the person id becomes
   * the suffix.
   */
  static QuestionItem2 createFilteredBlockStart(Integer blockId, Integer personId) {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.FILTERED_BLOCK_START;
    result.number = blockId;
    result.suffix = personId == null ? null : personId.toString();
    return result;
  }

  static QuestionItem2 createFilteredBlockEnd() {
    final QuestionItem2 result = new QuestionItem2();
    result.type = RowType.FILTERED_BLOCK_END;
    return result;
  }

  /**
   * Collects the record ids of the block's questions so they can be validated together.
   */
  static QuestionItem2 createBlockValidation(final QuestionBlock3 part, final Language language) {
    final QuestionItem2 result = new QuestionItem2();
    result.number = part.getBlockId();
    result.language = language;
    result.type = RowType.BLOCK_VALIDATION;
    result.answers = new LinkedList<>();
    collectValidatedKeys(result.answers, part);
    return result;
  }

  /**
   * Walks nested blocks depth first, adding questions in child order and skipping sub headings,
   * images, explanations and children without a question.
   */
  private static void collectValidatedKeys(List<String> validated, QuestionBlock3 block) {
    for (final QuestionBlockChild item : block.getChildren()) {
      if (item.hasBlock()) {
        collectValidatedKeys(validated, item.getBlock());
      } else {
        final Frage questionStub = item.getQuestion();
        if (questionStub != null && !questionStub.isSubHeading() && !questionStub.isImage() && !questionStub.isExplanation()) {
          validated.add(String.valueOf(questionStub.getRecordId()));
        }
      }
    }
  }

  /**
   * Maps the question's type onto a row type: the seven answerable types become QUESTION rows, and
   * any type outside the listed cases throws IllegalArgumentException. The answer weight is turned
   * into a split through weightsFor.
   */
  public static QuestionItem2 createFromQuestion(final Frage questionStub,
      final Language language,
      final String note,
      final Integer person,
      final Integer sectionId,
      final Integer formatId,
      final int charWidth) {
    final QuestionItem2 question = new QuestionItem2();
    question.number = questionStub.getRecordId();
    question.suffix = person == null ? null : String.valueOf(person);
    question.sectionId = sectionId;
    question.formatId = formatId;
    question.split = weightsFor(questionStub.getAnswerWeight(charWidth));
    question.language = language;
    question.note = note;
    switch (questionStub.getType()) {
    case SCALED:
    case MCHOICE:
    case DATE:
    case NUMBER:
    case RANKING:
    case WILDCARD:
    case FREETEXT:
      question.type = RowType.QUESTION;
      break;
    case SUB_HEADING:
      question.type = RowType.SUB_HEADING;
      break;
    case EXPLANATION:
      question.type = RowType.EXPLANATION;
      break;
    case IMAGE:
      question.type = RowType.IMAGE_FULL_WIDTH;
      break;
    default:
      throw new IllegalArgumentException("No such type");
    }
    return question;
  }

  /**
   * Builds one row per question and links each to the next, keeping the order of otherQuestions;
   * the head is returned, and an empty list leaves a single row.
   */
  static QuestionItem2 createQuestionChain(final Language language,
      String note,
      Integer person,
      final Integer sectionId,
      final Integer formatId,
      final int columPercent,
      final Frage question,
      final List<Frage> otherQuestions) {
    QuestionItem2 head = createFromQuestion(question, language, note, person, sectionId, formatId, columPercent);
    QuestionItem2 tail = head;

    for (final Frage nextQuestion : otherQuestions) {
      final QuestionItem2 chainElement = createFromQuestion(nextQuestion, language, note, person, sectionId, formatId, columPercent);
      tail.link = chainElement;
      tail = chainElement;
    }

    return head;
  }

  /**
   * Turns a percentage into two weights: 30 gives {0.3, 0.7} and 0 gives {0, 1}. Values above 100
   * make the second weight negative.
   */
  public static float[] weightsFor(final int columPercent) {
    float caption = columPercent / 100f;
    return new float[] { caption, 1 - caption };
  }

  /**
   * For left scales the first weight is split in half on both sides of the answers: split {0.4,
   * 0.6} becomes {0.2, 0.6, 0.2}. With a scale label, a refuse column is added, taking the range's
   * percentage or 0.07 when that is 0, and the two outer columns share what is left: {0.165, 0.6,
   * 0.165, 0.07}.
   */
  public float[] getLayoutWeights() {
    if (isLeftScale()) {
      float left = split[0] / 2;
      if (!needsScaleLabel()) {
        return new float[] { left, split[1], left };
      }

      final int refusePercent = getScale().getRefuseWidthPaper();
      final float refuseWidth;
      if (refusePercent == 0) {
        refuseWidth = 0.07f;
      } else {
        refuseWidth = refusePercent / 100f;
      }

      float right = (1f - refuseWidth - split[1]) / 2;
      return new float[] { right, split[1], right, refuseWidth };

    } else {
      return getSplit();
    }
  }

  public float[] getSplit() {
    return split;
  }

  /**
   * Gives "12" for question 12 without suffix, or "12+5" with suffix "5"; a null number gives
   * "null".
   */
  @NonNls
  public String toKey() {
    if (suffix == null) {
      return String.valueOf(number);
    } else {
      return number + "+" + suffix;
    }
  }

  /**
   * A row's own suffix wins. Otherwise tutor questions are keyed to the dozent and all others to
   * the tutor, giving "12+" plus the person's key. A missing question or person yields "INVALID".
   */
  @NonNls
  public String answerKey(Person tutor, Person dozent) {
    if (suffix != null) {
      return number + "+" + suffix;
    }

    final Frage questionStub = question();
    if (questionStub == null) {
      return "INVALID";
    }

    final Person targetPerson = questionStub.isTutor() ? dozent : tutor;
    if (targetPerson == null) {
      return "INVALID";
    } else {
      return number + "+" + targetPerson.getKey();
    }
  }

  /**
   * Whether {@link #answerKey(Person, Person)} needs no resolved person: the row carries its own
   * suffix, or its question is answered for the second appointment.
   */
  public boolean allowsNoSuffix() {
    return suffix != null || usesSecondAppointment();
  }

  /**
   * Whether the answers of this row belong to the second appointment: a tutor question without its
   * own suffix, as in {@link SurveyParticipation#buildItems}.
   */
  public boolean usesSecondAppointment() {
    final Frage frage = suffix == null ? question() : null;
    return frage != null && frage.isTutor();
  }

  /**
   * The answer texts of the question that open a free text ("other"), in the row's language.
   */
  public List<String> getFreetextAnswers() {
    final Frage frage = question();
    if (frage == null) {
      return List.of();
    }
    return frage.getOtherValues(language);
  }

  /**
   * Alias getters below just forward to the primary methods they name.
   */
  public QuestionItem2 getLink() {
    return link;
  }

  public QuestionItem2 getLinkedRow() {
    return getLink();
  }

  @Nullable
  public Frage getQuestion() {
    return question();
  }

  @Nullable
  public Frage getFrage() {
    return question();
  }

  public RowType getRowType() {
    return getType();
  }

  /**
   * The row's key: the question number, with its suffix if it has one.
   */
  public String getId() {
    return toKey();
  }

  /**
   * Column widths of the row in the normal layout, with the scale label columns.
   */
  public float[] getColumnWidths() {
    return getLayoutWeights();
  }

  /**
   * Column widths of the row in the compact layout, which prints no scale labels.
   */
  public float[] getCompactColumnWidths() {
    return getSplit();
  }

  public boolean hasLeftScale() {
    return isLeftScale();
  }

  /**
   * The number of columns that a columns block end row closes.
   */
  public int getColumnCount() {
    return getColumnsEndCount();
  }

  /**
   * Loads the question anew on every call, so each predicate that calls this repeats the load.
   * Select rows with their negative markers and inline scale headings get null.
   */
  @Nullable
  public Frage question() {
    if (number != null && number > 0 && type != RowType.SCALE_HEADING &&
        type != RowType.BLOCK_VALIDATION &&
        type != RowType.FILTERED_BLOCK_START &&
        type != RowType.FILTERED_BLOCK_END) {
      return Frage.loadFromDB2(number);
    }

    return null;
  }

  public String getSuffix() {
    return suffix;
  }

  /**
   * Returns null when there is no suffix or the suffix is not a number.
   */
  public Person getSuffixItem() {
    if (suffix == null) {
      return null;
    }
    try {
      return Person.getById(Integer.parseInt(suffix));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public Integer getNumber() {
    return number;
  }

  public Language getLanguage() {
    return language;
  }

  /**
   * Returns true when the first answer breaks the question's rules, and false when it passes, is a
   * refusal (-99) or fixed answer (-98) the row allows, or when there is no question or answer.
   * Number answers are flagged when several are given or the value is out of range; wildcard
   * answers when they fail the IBAN check or the input mask; scaled answers when they are
   * non-numeric or outside 1 to the step count.
   */
  public boolean isAnswerValid(List<String> answers) {
    final Frage frage = question();
    if (frage == null || answers == null || answers.isEmpty()) {
      return false;
    }

    String answer = answers.get(0);

    // check refuse
    if (needsScaleLabel() && answer.equals("-99")) {
      return false;
    }
    // check fixed answers
    if (hasFixedAnswer() && answer.equals("-98")) {
      return false;
    }

    if (frage.isNumber()) {
      if (answers.size() > 1) {
        return true;
      } else {
        return !frage.isNumberInRange(answer);
      }
    } else if (frage.isWildcard()) {
      // strip the leading marker
      if (answer.startsWith("x")) {
        answer = answer.substring(1);
      }
      if (frage.isIbanDe()) {
        return !IBANValidator.getInstance().isValid(answer.replaceAll(" ", ""));
      } else {
        return !InputMaskFormatter.matchesFormat(answer, frage.getFormatString(Language.CANONICAL_LANGUAGE));
      }
    } else if (frage.isScaled()) {
      final AnswerRange scale = frage.getScale();
      try {
        double d = Double.parseDouble(answer);
        return d < 1.0 || d > scale.getSteps();
      } catch (NumberFormatException e) {
        return true;
      }
    } else if (frage.isRanking()) {
      // check ranking
      final int itemCount = frage.getAnswerCount();
      final int rankingCount = frage.getMaxRankingCount();
      final Set<Integer> rankedItems = new HashSet<>();
      final Iterator<String> iterator = answers.iterator();
      boolean hasInvalidValues = false;
      while (iterator.hasNext()) {
        // Each ranking entry must contain a colon, since the part after it is read; non-numeric
        // ranks count as 0 and so as out of range.
        String rankingValue = iterator.next().split(":")[1];
        int value;
        try {
          value = Integer.parseInt(rankingValue);
        } catch (NumberFormatException e) {
          value = 0;
        }
        // Out-of-range and duplicate ranks are removed from the caller's list. With 4 items,
        // "a:2", "b:2", "c:5" leave only "a:2" and return true. Rank -1 is kept and counts towards
        // the number of ranked items.
        if ((value != -1 && (value < 1 || value > itemCount))
            || (value != -1 && rankedItems.contains(value))) {
          hasInvalidValues = true; // invalid values set, delete them
          iterator.remove();
        } else {
          rankedItems.add(value);
        }
      }
      return hasInvalidValues || rankedItems.size() != rankingCount;

    } else {
      return false;
    }
  }

  /**
   * No number means false and an empty answer list means true; only QUESTION rows go on to have
   * their first answer checked by Stuff.isEmpty.
   */
  public boolean isTextValid(List<String> answers) {
    if (number == null) {
      return false;
    }

    if (answers == null || answers.isEmpty()) {
      // allow empty answers
      return true;
    }

    if (type != RowType.QUESTION) {
      return false;
    }

    String answer = answers.get(0);
    return Stuff.isEmpty(answer, true);
  }

  /**
   * Select rows always count as selections; other rows follow the mandatory flag of their
   * question.
   */
  public boolean isSelection() {
    if (isSelectRow()) {
      return true;
    }
    final Frage frage = question();
    if (frage == null) {
      return false;
    } else {
      return frage.isMandatory();
    }
  }

  public RowType getType() {
    return type;
  }

  /**
   * Scale headings show their caption or the range title. Batteries show their text unless they
   * are linked rows in the answers-in-columns layout, where the question label in the linked row's
   * language is used. Unnumbered rows use the title map or text, select rows return fixed keys at
   * once, and numbered rows must have a question or the call throws.
   */
  public String getText() {
    String result;
    if (type == RowType.SCALE_HEADING) {
      if (number == null || number == 0) {
        result = caption;
      } else {
        int id = Math.abs(number);
        result = AnswerRange.getById(id).getTitle(language);
      }
    } else if (type == RowType.BATTERY) {
      if (number == null || link == null || getBatteryMode() != ColumnLayout.ANSWERS_IN_COLUMNS) {
        result = text;
      } else {
        final Frage questionStub = Frage.loadFromDB2(number);
        result = questionStub.getLabel(this.link.language);
      }
    } else {
      if (number == null) {
        if (titles != null) {
          result = Stuff.nullToEmpty(titles.get(language));
        } else {
          result = text;
        }
      } else {
        if (isTutorSelect()) {
          return "intlkey:choose.tutor";
        } else if (isDozentSelect()) {
          return "intlkey:choose.dozent";
        } else if (isIteratingDozentSelect()) {
          return "intlkey:choose.iterating.dozent";
        }
        final Frage questionStub = question();
        if (questionStub == null) {
          throw new IllegalStateException("quest row without question");
        }
        result = questionStub.getLabel(language);
        // person placeholders are only filled outside of pro mode
        if (!Initializer.isQuestorPro()) {
          if (isSubOrExplanation(type) && SettingSupport.containsPlaceholder(result)) {
            if (suffix == null) {
              String text = questionStub.getNoDdvariableText(language);
              if (Stuff.isNullOrEmpty(text)) {
                return "";
              } else {
                return text;
              }
            } else {
              Person person = Person.getById(Integer.parseInt(suffix));
              result = SettingSupport.fillPerson(person, result);
            }
          } else if (type == RowType.QUESTION && note != null) {
            // append the note to the question text
            String texts = note;
            if (suffix != null) {
              Person person = Person.getById(Integer.parseInt(suffix));
              texts = SettingSupport.fillPerson(person, texts);
            }
            result += texts;
          }
        }
      }
    }

    // replace groups and fields
    if (Initializer.isQuestorPro()) {
      Participant section = null;
      if (sectionId != null) {
        section = Participant.loadFromDB2(sectionId);
        result = SettingSupport.fillGroups(section, section.getProject(), result);
      }
      if (formatId != null) {
        result = SettingSupport.fillSurveyFields(Course.loadFromDB2(formatId), section, result);
      }
    }

    if (Initializer.isUnizensusMode() && formatId != null && result.contains("$$")) {
      result = SettingSupport.fillSurvey(Course.loadFromDB2(formatId), result);
    }
    return result;
  }

  private static boolean isSubOrExplanation(RowType type2) {
    return type2 == RowType.SUB_HEADING || type2 == RowType.EXPLANATION;
  }

  public boolean hasOptions() {
    final Frage frage = question();
    if (frage == null) {
      return false;
    } else {
      return frage.isFreetext();
    }
  }

  /**
   * hasOptions is only true for freetext questions, so only those are asked whether they are image
   * questions.
   */
  public boolean isDependent() {
    if (hasOptions()) {
      return question().isImageQuestion();
    }
    return false;
  }

  public boolean isTextual() {
    final Frage frage = question();
    if (frage == null) {
      return false;
    } else {
      return frage.isWildcard();
    }
  }

  public boolean isRanking() {
    final Frage frage = question();
    if (frage == null) {
      return false;
    } else {
      return frage.isDate();
    }
  }

  public boolean isMultipleChoice() {
    final Frage frage = question();
    if (frage == null) {
      return false;
    } else {
      return frage.isNumber();
    }
  }

  public boolean isScaled() {
    final Frage frage = question();
    if (frage == null) {
      return false;
    } else {
      return frage.isScaled();
    }
  }

  public boolean isBattery() {
    return type == RowType.BATTERY;
  }

  /**
   * Whether the row's question is hidden, i.e. not visible in the current evaluation.
   */
  public boolean isHidden() {
    final Frage frage = question();
    return frage != null && !frage.isVisible();
  }

  /**
   * Whether the refusal (-99) of the row's question has no code plan value, so that the plain code
   * marks it.
   */
  public boolean isMissing() {
    final Frage frage = question();
    return frage != null
        && Stuff.isNullOrEmpty(frage.getCodePlan(frage.getAnswerText(-99, Language.CANONICAL_LANGUAGE)));
  }

  /**
   * Follows the link chain to the row without a link and reads the layout key from its caption, so
   * child and header rows inherit the layout of their battery. Non-battery rows get null.
   */
  public ColumnLayout getBatteryMode() {
    if (type == RowType.BATTERY) {
      if (link != null) {
        return link.getBatteryMode();
      } else {
        return ColumnLayout.fromKey(caption);
      }
    } else {
      return null;
    }
  }

  /**
   * Klops mode never prints scale labels; otherwise a label is needed when titleFor yields
   * non-blank text, which for batteries means expanding the battery.
   */
  public boolean needsScaleLabel() {
    if (Initializer.isKlops()) {
      return false;
    }

    String s = titleFor(language);
    return !Stuff.isEmpty(s, true);
  }

  public boolean hasFixedAnswer() {
    final Frage frage = question();
    if (frage == null) {
      return false;
    }

    return frage.hasNegativeCode();
  }

  public String getTitle() {
    return titleFor(language);
  }

  public String getSecondaryText() {
    return secondaryFor(language);
  }

  public int getColumnWidth() {
    return columnWidth;
  }

  /**
   * Iterating dozent selects always count; other rows follow the multi-select flag of their
   * question.
   */
  public boolean isTimeBased() {
    if (isIteratingDozentSelect()) {
      return true;
    }

    final Frage frage = question();
    if (frage == null) {
      return false;
    } else {
      return frage.hasMultiSelect();
    }
  }

  public boolean isSingleChoice() {
    if (isSelectRow()) {
      return true;
    }
    final Frage frage = question();
    if (frage == null) {
      return false;
    } else {
      return frage.isMcChoice();
    }
  }

  /**
   * Covers the three select types; permutation selections are not included.
   */
  public boolean isSelectRow() {
    return type == RowType.DOZENT_SELECT || type == RowType.ITERATING_DOZENT_SELECT || type == RowType.TUTOR_SELECT;
  }

  public boolean isTextAnswer() {
    if (isTutorSelect()) {
      return true;
    }
    final Frage frage = question();
    if (frage == null) {
      return false;
    } else {
      return frage.isTutor();
    }
  }

  /**
   * Scale headings with a number resolve the range by its absolute value, so master ranges resolve
   * to the same range; other rows use their question's scale or null.
   */
  public AnswerRange getScale() {
    if (type == RowType.SCALE_HEADING && number != null) {
      int id = Math.abs(number);
      return AnswerRange.getById(id);
    } else {
      final Frage frage = question();
      if (frage == null) {
        return null;
      } else {
        return frage.getScale();
      }
    }
  }

  /**
   * Headings and batteries take the stored extent without its sign, e.g. -5 gives 5; other rows
   * take the range's step count, or -1 when there is no scale.
   */
  public int getScaleCount() {
    if (type == RowType.SCALE_HEADING || type == RowType.BATTERY) {
      return Math.abs(extent);
    } else {
      final AnswerRange scale = getScale();
      if (scale == null) {
        return -1;
      } else {
        return scale.getSteps();
      }
    }
  }

  public boolean isSummary() {
    final Frage frage = question();
    return frage != null && isSingleChoice() && frage.isKPrim();
  }

  public String getAnswerText() {
    final Frage frage = question();
    if (frage == null) {
      return null;
    } else {
      return frage.getDateFormat(language);
    }
  }

  public Date getDateFrom() {
    final Frage frage = question();
    if (frage == null) {
      return null;
    } else {
      return frage.getMinDateOrToday();
    }
  }

  public Date getDateTo() {
    final Frage frage = question();
    if (frage == null) {
      return null;
    } else {
      return frage.getMaxDateOrToday();
    }
  }

  public int getDistance() {
    if (type == RowType.MANUAL_PAPER_DISTANCE) {
      return extent;
    }
    return 0;
  }

  /**
   * Inline headings use the first stored answer as the low end; with the two-entry form that is
   * the low label.
   */
  public String getScaleLow() {
    if (type == RowType.SCALE_HEADING) {
      if (number == null || number == 0) {
        return answers.get(0);
      } else {
        int id = Math.abs(number);
        return AnswerRange.getById(id).getMinText(language);
      }
    } else {
      final AnswerRange scale = getScale();
      if (scale == null) {
        return "";
      } else {
        return scale.getMinText(language);
      }
    }
  }

  /**
   * Inline headings use the last stored answer, which is the high label in the two-entry form.
   */
  public String getScaleHigh() {
    if (type == RowType.SCALE_HEADING) {
      if (number == null || number == 0) {
        return answers.get(answers.size() - 1);
      } else {
        int id = Math.abs(number);
        return AnswerRange.getById(id).getMaxText(language);
      }
    } else {
      final AnswerRange scale = getScale();
      if (scale == null) {
        return "";
      } else {
        return scale.getMaxText(language);
      }
    }
  }

  /**
   * Returns a new empty list when there is no question or it has no "other" answers.
   */
  public List<String> getOrderedAnswers() {
    final Frage frage = question();
    if (frage == null || !frage.hasOther()) {
      return new LinkedList<>();
    }

    return frage.toDisplayValues(frage.getOtherValues(language), language);
  }

  public List<String> getAnswersWith() {
    final Frage frage = question();
    if (frage == null) {
      return getAnswers();
    } else {
      return frage.toDisplayValues(getAnswers(), language);
    }
  }

  /**
   * Select, battery and inline heading rows return the stored list itself, not a copy. Range
   * headings return the translated options or a two-element list of the end labels. Question rows
   * get a fresh copy of the values, ordered by the question's sorting with a seed combined from
   * sectionId and number.
   */
  public List<String> getAnswers() {
    if (isSelectRow()) {
      return answers;
    } else if (type == RowType.BATTERY) {
      return answers;
    } else if (type == RowType.SCALE_HEADING) {
      if (number == null || number == 0) {
        return answers;
      } else {
        int id = Math.abs(number);
        final AnswerRange scale = AnswerRange.getById(id);
        if (scale.hasTranslations()) {
          return scale.getOptionValues(language);
        } else {
          return Arrays.asList(scale.getMinText(language), scale.getMaxText(language));
        }
      }
    } else {
      final Frage frage = question();
      if (frage == null) {
        return new LinkedList<>();
      }
      final List<String> result = new ArrayList<>(frage.getValues(language));
      frage.getAnswerSorting().sort(result, language, AnswerOrder.combineSeed(sectionId, number));
      return result;
    }
  }

  public List<String> getPermutations() {
    if (type == RowType.PERMUTATION_SELECTION) {
      return answers;
    }
    return new LinkedList<>();
  }

  public int getPermutationCount() {
    if (type == RowType.PERMUTATION_SELECTION) {
      return extent;
    }
    return 0;
  }

  public int getColumnsEndCount() {
    if (type == RowType.COLUMNS_BLOCK_END) {
      return extent;
    } else {
      return 0;
    }
  }

  public boolean isTutorSelect() {
    return type == RowType.TUTOR_SELECT;
  }

  public boolean isDozentSelect() {
    return type == RowType.DOZENT_SELECT;
  }

  public boolean isIteratingDozentSelect() {
    return type == RowType.ITERATING_DOZENT_SELECT;
  }

  /**
   * Marks this row and every row reachable through link.
   */
  public void markRecursively() {
    marked = true;
    if (link != null) {
      link.markRecursively();
    }
  }

  /**
   * The link chain is copied recursively and answers is copied into a new list; children and
   * parent stay unset, so the copy builds its children again when asked.
   */
  public QuestionItem2 copy() {
    final QuestionItem2 result = new QuestionItem2();
    result.number = number;
    result.suffix = suffix;
    result.sectionId = sectionId;
    result.formatId = formatId;
    result.type = type;
    if (answers != null) {
      result.answers = new ArrayList<>(answers);
    }
    result.marked = marked;
    result.text = text;
    result.caption = caption;
    result.extent = extent;
    result.language = language;
    if (link != null) {
      result.link = link.copy();
    }
    return result;
  }

  /**
   * A number is required first, so select rows count only when they carry their marker number.
   */
  public boolean isQuestionRow() {
    if (number == null) {
      return false;
    }
    if (isSelectRow()) {
      return true;
    }
    if (type == RowType.QUESTION) {
      return true;
    }
    return false;
  }

  /**
   * A linked battery row rebuilds its battery's header and reports whether its extent is negative,
   * which holds whenever the header has columns. Other headings and batteries read their own
   * extent, and question rows report a scaled question whose range has translations.
   */
  public boolean isNegativeScale() {
    if (type == RowType.SCALE_HEADING || type == RowType.BATTERY) {
      if (type == RowType.BATTERY && link != null) {
        return expandBattery(link, link.getBatteryMode()).extent < 0;
      }
      return extent < 0;
    } else {
      final Frage frage = question();
      if (frage == null) {
        return false;
      } else {
        return frage.isScaled() && frage.getScale().hasTranslations();
      }
    }
  }

  /**
   * For headings, a negative number marks a master range; for question rows, a scaled question
   * with a polarity profile.
   */
  public boolean isLeftScale() {
    if (type == RowType.SCALE_HEADING) {
      return number != null && number < 0;
    } else {
      final Frage frage = question();
      if (frage == null) {
        return false;
      } else {
        return frage.isScaled() && frage.hasPolarityProfile();
      }
    }
  }

  /**
   * Batteries and inline headings return their stored answers; range headings read answer texts
   * from the range data.
   */
  public List<String> getScaleLabels() {
    if (type == RowType.BATTERY) {
      return answers;
    } else if (type == RowType.SCALE_HEADING) {
      if (number == null || number == 0) {
        return answers;
      } else {
        int id = Math.abs(number);
        return QuestionnaireModel.getAnswerTexts(AnswerRange.getById(id).getData(), language);
      }
    } else {
      final AnswerRange scale = getScale();
      if (scale == null) {
        return null;
      } else {
        return scale.getOptionValues(language);
      }
    }
  }

  /**
   * The refuse ("no answer") text printed beside a scale heading: the inline text of an answer
   * scale, the range's refuse text, or for an expanded battery the question's refuse value.
   */
  public String getScaleText() {
    if (type == RowType.BATTERY) {
      return caption;
    } else if (number == null || number == 0) {
      return text;
    } else {
      return AnswerRange.getById(Math.abs(number)).getLabel(language);
    }
  }

  /**
   * The paper width of the refuse column of a scale heading.
   */
  public int getScaleValue() {
    return columnWidth;
  }

  /**
   * The number of answer columns of a scale heading.
   */
  public int getScaleColumns() {
    return getScaleCount();
  }

  /**
   * Whether a scale heading has no second scale beside it. The link of an expanded battery is the
   * battery row, not a second scale.
   */
  public boolean hasSingleScale() {
    return type != RowType.SCALE_HEADING || link == null;
  }

  /**
   * The second scale of a double scale heading, or null.
   */
  public QuestionItem2 getOtherScale() {
    return hasSingleScale() ? null : link;
  }

  /**
   * Inline headings use the caption, range headings the range title, and other rows the title of a
   * scaled question's range, or null.
   */
  public String getScaleTitle() {
    if (type == RowType.SCALE_HEADING) {
      if (number == null || number == 0) {
        return caption;
      } else {
        int id = Math.abs(number);
        return AnswerRange.getById(id).getTitle(language);
      }
    } else {
      final Frage frage = question();
      if (frage == null || !frage.isScaled()) {
        return null;
      } else {
        return frage.getScale().getTitle(language);
      }
    }
  }

  /**
   * Empties the list but keeps it, so a later getChildren returns the empty list instead of
   * rebuilding the rows.
   */
  public void clearChildren() {
    if (children != null) {
      children.clear();
    }
  }

  /**
   * Once this has created the list, getChildren no longer builds battery or formula rows, even if
   * it has not run yet.
   */
  public void addChild(final QuestionItem2 question) {
    if (this.children == null) {
      this.children = new LinkedList<>();
    }
    question.setParent(this);
    this.children.add(question);
  }

  /**
   * Builds the children once: battery rows through buildQuestionRows in the battery's layout,
   * summary rows through expandFormulaRows, and an empty list for all others. Later calls return
   * the same list.
   */
  @NotNull
  public List<QuestionItem2> getChildren() {
    if (children == null) {
      if (isBattery()) {
        children = buildQuestionRows(getBatteryMode());
      } else if (isSummary()) {
        children = expandFormulaRows();
      } else {
        children = new LinkedList<>();
      }
    }
    return children;
  }

  public QuestionItem2 getParent() {
    return parent;
  }

  /**
   * Batteries take the caption of their expanded header, which is only set in the
   * answers-in-columns layout when the question has a refuse value. Headings use their inline text
   * or the range label, answerable questions their refuse value with empty mapped to null, and
   * other rows their text.
   */
  @Nullable
  private String titleFor(Language language) {
    if (type == RowType.BATTERY) {
      if (link != null) {
        return expandBattery(link, link.getBatteryMode()).caption;
      } else {
        return expandBattery(this, getBatteryMode()).caption;
      }
    } else if (type == RowType.SCALE_HEADING) {
      if (number == null || number == 0) {
        return text;
      } else {
        int id = Math.abs(number);
        return AnswerRange.getById(id).getLabel(language);
      }
    } else {
      final Frage frage = question();
      if (frage == null) {
        return null;
      } else if (frage.isScaled() || frage.isMcChoice() || frage.isNumber() || frage.isWildcard() || frage.isRanking() || frage.isDate()) {
        return Stuff.emptyToNull(frage.getRefuseValue(language), true);
      } else {
        return text;
      }
    }
  }

  /**
   * A question with a negative code gives the second of its refuse values, so that list needs at
   * least two entries.
   */
  @Nullable
  private String secondaryFor(Language language) {
    final Frage frage = question();
    if (frage == null) {
      return null;
    } else if (frage.hasNegativeCode()) {
      return frage.getRefuseValues(language).get(1);
    } else {
      return null;
    }
  }

  @Override
  public String toString() {
    // Gives the type alone, or e.g. "QUESTION: 12" when a number is set.
    String result = type.toString();
    if (number != null) {
      result += ": " + number;
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    QuestionItem2 quest = (QuestionItem2) o;

    if (marked != quest.marked) {
      return false;
    }
    if (columnWidth != quest.columnWidth) {
      return false;
    }
    if (!extras.equals(quest.extras)) {
      return false;
    }
    if (!Objects.equals(extent, quest.extent)) {
      return false;
    }
    if (!Objects.equals(language, quest.language)) {
      return false;
    }
    if (!Objects.equals(answers, quest.answers)) {
      return false;
    }
    if (!Messages.equalsCollated(suffix, quest.suffix)) {
      return false;
    }
    if (!Objects.equals(sectionId, quest.sectionId)) {
      return false;
    }
    if (!Objects.equals(formatId, quest.formatId)) {
      return false;
    }
    if (!Objects.equals(number, quest.number)) {
      return false;
    }
    if (!Objects.equals(link, quest.link)) {
      return false;
    }
    if (!Messages.equalsCollated(text, quest.text)) {
      return false;
    }
    if (!Messages.equalsCollated(caption, quest.caption)) {
      return false;
    }
    if (!Objects.equals(titles, quest.titles)) {
      return false;
    }
    if (!Messages.equalsCollated(note, quest.note)) {
      return false;
    }
    if (!Arrays.equals(split, quest.split)) {
      return false;
    }
    if (type != quest.type) {
      return false;
    }

    return Objects.equals(children, quest.children);
  }

  @Override
  public int hashCode() {
    // Follows link recursively, so hashing a chained row also hashes every row after it.
    int result = language != null ? language.hashCode() : 0;
    result = 31 * result + (link != null ? link.hashCode() : 0);
    result = 31 * result + type.hashCode();
    result = 31 * result + (number != null ? number.hashCode() : 0);
    result = 31 * result + (suffix != null ? suffix.hashCode() : 0);
    result = 31 * result + (sectionId != null ? sectionId.hashCode() : 0);
    result = 31 * result + (formatId != null ? formatId.hashCode() : 0);
    result = 31 * result + (titles != null ? titles.hashCode() : 0);
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (caption != null ? caption.hashCode() : 0);
    result = 31 * result + (note != null ? note.hashCode() : 0);
    result = 31 * result + (extent != null ? extent.hashCode() : 0);
    result = 31 * result + (answers != null ? answers.hashCode() : 0);
    result = 31 * result + (marked ? 1 : 0);
    result = 31 * result + (split != null ? Arrays.hashCode(split) : 0);
    result = 31 * result + columnWidth;
    result = 31 * result + (extras.hashCode());
    return result;
  }

  /**
   * Only addChild calls this, so parent always points at the row whose child list holds this one.
   */
  private void setParent(final QuestionItem2 questionItem2) {
    this.parent = questionItem2;
  }
}
