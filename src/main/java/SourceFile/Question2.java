/*
 * Models one survey question: its type, answer texts, optional numeric answer weights, scale
 * labels, limits and date range, and derives display text from them. setAnswerValues decides
 * whether the weights count and can upgrade a single-choice type, so setType must run before it;
 * the weight and comparison getters then depend on that flag. getLabels, getDisplayAnswers and
 * getHtmlSummary build the visible answer list from the type and the optional min and max labels.
 * getAnswerCount and getAnswerFlags compute once and cache, so they assume the answer list is set
 * first and no longer changes.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

public class Question2 extends TextualItem {
    private QuestionType4 type;
    private List<String> answers;
    /**
     * -1 marks the count as not yet computed; getAnswerCount fills it from the answer list on
     * first call.
     */
    private int answerCount = -1;
    private List<Integer> answerValues;
    private double scale;
    private float lowWeight;
    private float highWeight;
    private PValue comparison;
    private int sortOrder;
    private int position2;
    private int columns = 1;
    private String format;
    private String pattern;
    private int patternLength;
    private Date startDate;
    private Date endDate;
    private String minLabel;
    private String maxLabel;
    /**
     * Starts undefined; setOptimum accepts only the three defined positions, so once set it cannot
     * return to undefined.
     */
    private Optimum optimum = Optimum.OPTIMUM_UNDEFINED;
    private boolean weighted;
    private boolean hidden2;
    private float lowerLimit;
    private float upperLimit;
    /**
     * Filled lazily by getAnswerFlags and then reused, whichever evaluator calls later.
     */
    private boolean[] answerFlags;
    private String text3;

    /**
     * Stores the given string as the label returned by getLabel; the question text itself is set
     * separately.
     */
    public Question2(String text3) {
        this.text3 = text3;
    }

    /**
     * The question's text, see {@link #getText()}.
     */
    public String getQuestionText() {
        return getText();
    }

    /**
     * The id the question was defined under in the definition file, e.g. "fr_3".
     */
    public String getLabel() {
        return text3;
    }

    /**
     * Copies field by field, sharing the same answer and answer-value lists with the source;
     * answerCount, answerFlags, pattern and patternLength are not copied, so the cached count and
     * flags are recomputed and the pattern starts unset.
     */
    public Question2(Question2 other) {
        text = other.text;
        type = other.type;
        answers = other.answers;
        answerValues = other.answerValues;
        scale = other.scale;
        highWeight = other.highWeight;
        lowWeight = other.lowWeight;
        comparison = other.comparison;
        sortOrder = other.sortOrder;
        position2 = other.position2;
        columns = other.columns;
        format = other.format;
        startDate = other.startDate;
        endDate = other.endDate;
        position = other.position;
        minLabel = other.minLabel;
        maxLabel = other.maxLabel;
        optimum = other.optimum;
        weighted = other.weighted;
        hidden2 = other.hidden2;
        lowerLimit = other.lowerLimit;
        upperLimit = other.upperLimit;
        text3 = other.text3;
    }

    @Override
    public boolean isMatrix() {
        return true;
    }

    public String getTypeName() {
        // Both single-choice variants share one display name, so the upgrade done in
        // setAnswerValues does not change it.
        switch (type) {
            case NUMERIC_QUESTION:
                return "Zahlenwertfrage";
            case SCALED_QUESTION:
                return "Skalierte Frage";
            case MULTIPLE_CHOICE_QUESTION:
                return "Multiple-Choice Frage mit Mehrfachauswahl";
            case SINGLE_CHOICE_QUESTION:
            case SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS:
                return "Multiple-Choice Frage mit Einfachauswahl";
            case DATE_QUESTION:
                return "Datumsfrage";
            default:
                return "Frage";
        }
    }

    public QuestionType4 getType() {
        return type;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public int getAnswerCount() {
        // Caches the size on first call; a null answer list at that point throws
        // NullPointerException.
        if (answerCount == -1) {
            answerCount = answers.size();
        }
        return answerCount;
    }

    public boolean[] getAnswerFlags(ResultAggregator evaluator) {
        // Counts come from evaluator.countAnswers(this, true) and each entry becomes true if
        // non-zero, e.g. counts [3, 0, 5] give [true, false, true]; the array is built only on the
        // first call.
        if (answerFlags == null) {
            List<Integer> counts = evaluator.countAnswers(this, true);
            int size = counts.size();
            answerFlags = new boolean[size];
            for (int i = 0; i < size; i++) {
                answerFlags[i] = counts.get(i) != 0;
            }
        }
        return answerFlags;
    }

    public List<Integer> getAnswerValues() {
        return answerValues;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setType(QuestionType4 type) {
        if (type == null) {
            throw new IllegalArgumentException("argument must not be null");
        }
        this.type = type;
    }

    public void setAnswers(List<String> answers) {
        // Answers may be set only once; a second call throws, which also keeps the cached answer
        // count valid.
        if (this.answers != null) {
            throw new IllegalStateException("answers already set!");
        }
        this.answers = answers;
    }

    public void setAnswerValues(Integer[] answerValues) {
        // The list is replaced on every call, so an empty or all-zero input leaves it empty and
        // marks the question unweighted.
        this.answerValues = new ArrayList<>(answerValues.length);
        if (answerValues.length == 0) {
            weighted = false;
            return;
        }
        boolean allZero = true;
        // Null entries count as zero here, so an array of only nulls and zeros is unweighted.
        for (Integer value : answerValues) {
            if (value != null && value != 0) {
                allZero = false;
                break;
            }
        }
        if (allZero) {
            weighted = false;
            return;
        }
        Collections.addAll(this.answerValues, answerValues);
        // Scaled questions and those with one or two values are weighted whenever any value is
        // non-zero; only the remaining questions go through the monotonic check.
        if (type != QuestionType4.SCALED_QUESTION && answerValues.length > 2) {
            weighted = true;
            // weights count as linear only if they are strictly monotonic
            if (this.answerValues.get(0) < this.answerValues.get(this.answerValues.size() - 1)) {
                // When the first value is below the last, each value must exceed its predecessor:
                // [1, 2, 3] stays weighted, [1, 3, 2] fails at 2.
                int last = this.answerValues.get(0);
                for (int ix = 1; ix < this.answerValues.size(); ix++) {
                    Integer newValue = this.answerValues.get(ix);
                    if (newValue > last) {
                        last = newValue;
                    }
                    else {
                        weighted = false;
                        break;
                    }
                }
            }
            else {
                // Otherwise the walk runs from the end toward the start, so each earlier value
                // must exceed the later one: [5, 3, 1] stays weighted, while [2, 1, 2] fails at 1.
                int last = this.answerValues.get(this.answerValues.size() - 1);
                for (int ix = this.answerValues.size() - 2; ix >= 0; ix--) {
                    Integer newValue = this.answerValues.get(ix);
                    if (newValue > last) {
                        last = newValue;
                    }
                    else {
                        weighted = false;
                        break;
                    }
                }
            }
        }
        else {
            weighted = true;
        }
        // A weighted single-choice question is upgraded to the linear-weights type; a later call
        // that finds no weighting does not undo the upgrade.
        if (weighted && type == QuestionType4.SINGLE_CHOICE_QUESTION) {
            type = QuestionType4.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS;
        }
    }

    public void setMinLabel(String minLabel) {
        this.minLabel = minLabel;
    }

    public void setMaxLabel(String maxLabel) {
        this.maxLabel = maxLabel;
    }

    public void setOptimum(Optimum optimum) {
        // Null and OPTIMUM_UNDEFINED both fail this check.
        if (optimum != Optimum.OPTIMUM_LEFT && optimum != Optimum.OPTIMUM_CENTER && optimum != Optimum.OPTIMUM_RIGHT) {
            throw new IllegalArgumentException("optimum must be one of OPTIMUM_LEFT, OPTIMUM_RIGHT, OPTIMUM_CENTER");
        }
        this.optimum = optimum;
    }

    public Optional<String> getMinLabel() {
        return Optional.ofNullable(minLabel);
    }

    public Optimum getOptimum() {
        return optimum;
    }

    public Optional<String> getMaxLabel() {
        return Optional.ofNullable(maxLabel);
    }

    public String getTypeDisplay() {
        return MarkupFormatter.stripAllMarkup(getText());
    }

    public String getHtmlSummary() {
        List<String> labels = getLabels();

        String body;
        // Range questions show only the first and last answer texts, e.g. answers "1" to "10" give
        // "Bereich: 1  bis 10".
        if (isRangeType()) {
            body = MessageFormat.format("Bereich: {0}  bis {1}", answers.get(0), answers.get(getAnswerCount() - 1));
        }
        else {
            final int endIndex = labels.size() - 1;
            // Optional min and max labels replace the first and last entries of the list from
            // getLabels; each label is then paired with the normalized answer at the same index
            // and the lines are joined with <br/>.
            labels.set(0, normalize(getMinLabel().orElse(labels.get(0))));
            labels.set(endIndex, normalize(getMaxLabel().orElse(labels.get(endIndex))));
            body = IntStream.range(0, labels.size())
                    .mapToObj(i -> Pair.of(labels.get(i), normalize(answers.get(i))))
                    .map(e -> formatPair(e.getLeft(), e.getRight()))
                    .collect(Collectors.joining("<br/>"));
        }
        // The whole body is wrapped in a div of width 200.
        return HtmlTags.wrapDivWidth("200", body);
    }

    private static String formatPair(String first, String second) {
        // A pair of equal numbers collapses to one, so ("3", "3") gives "3" while ("1", "gut")
        // gives "1 = gut".
        if (isSameNumber(first, second)) {
            return first;
        }
        return MessageFormat.format("{0} = {1}", first, second);
    }

    private static boolean isSameNumber(String first, String second) {
        // isNumeric accepts only digits, so signed or decimal strings never match, while "07" and
        // "7" do; digit strings too long for an int make parseInt throw NumberFormatException.
        return StringUtils.isNumeric(first) && StringUtils.isNumeric(second) &&
                Integer.parseInt(first) == Integer.parseInt(second);
    }

    private static String normalize(String label) {
        // Strips hyphen tags, converts the markup to HTML with both flags off, then to Swing text.
        return MarkupFormatter.toSwingText(MarkupFormatter.toHtml(MarkupFormatter.removeHyphenTags(label),
                false, false));
    }

    private boolean isListBased() {
        // Choice questions and scaled questions without a min label display labels; every other
        // question displays its raw answers.
        return isChoice2() || (isScaled() && !getMinLabel().isPresent());
    }

    public List<String> getDisplayAnswers() {
        if (isListBased()) {
            return getLabels();
        }
        return getAnswers();
    }

    public List<String> getLabels() {
        // Range types return the answer list itself, not a copy, so changing the result changes
        // the question's answers.
        if (isRangeType()) {
            return answers;
        }
        else if (isScaled() && getMinLabel().isPresent()) {
            // A scaled question with a min label is numbered from 1, e.g. four answers give ["1",
            // "2", "3", "4"].
            List<String> answers = new ArrayList<>();
            IntStream.range(0, getAnswerCount()).forEach(i -> answers.add(String.valueOf(i + 1)));
            return answers;
        }
        // Remaining cases go to Stuff.numberedCodes, passing true for every type except scaled.
        return Stuff.numberedCodes(getAnswerCount(), !isScaled());
    }

    public void setHighWeight(float highWeight) {
        this.highWeight = highWeight;
    }

    public void setLowWeight(float lowWeight) {
        this.lowWeight = lowWeight;
    }

    public void setComparison(PValue comparison) {
        this.comparison = comparison;
    }

    public float getHighWeight() {
        // Unweighted questions report zero weight whatever was set.
        if (!weighted) return 0;
        return highWeight;
    }

    public PValue getComparison() {
        // Without weighting or a stored comparison, the result falls back to PValue.forLevel with
        // NOT_COMPARABLE.
        if (weighted && comparison != null) {
            return comparison;
        }
        return PValue.forLevel(Significance.NOT_COMPARABLE);
    }

    public float getLowWeight() {
        if (!weighted) return 0;
        return lowWeight;
    }

    public boolean isWeighted() {
        return weighted;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getPosition2() {
        return position2;
    }

    public void setPosition2(int position2) {
        this.position2 = position2;
    }

    /**
     * The smallest value of a number question: the definition's minimum, which the reader stores
     * as the sort order.
     */
    public int getMin() {
        return sortOrder;
    }

    /**
     * The largest value of a number question: the definition's maximum, which the reader stores
     * as the second position.
     */
    public int getMax() {
        return position2;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int indexOfValue(Integer value) {
        // Scans answer texts that are plain digits and returns the first index whose number equals
        // value, or -1; answers ["1", "5", "x"] and value 5 give 1, and a null value never
        // matches.
        int answerCount = getAnswerCount();
        for (int i = 0; i < answerCount; i++) {
            String a = answers.get(i);
            if (StringUtils.isNumeric(a) && Integer.valueOf(a).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public int toDate(Integer value) {
        // The value is zero-padded to eight digits before parsing; a format containing "TT" counts
        // days from the start date and any other format counts months, so format and start date
        // must be set first.
        Date valueDate = Stuff.parseStoredDate(String.format("%08d", value));
        if (getFormat().contains("TT")) {
            return DateUtils2.daysBetween(getStartDate(), valueDate);
        }
        return DateUtils2.monthsBetween(getStartDate(), valueDate);
    }

    public boolean isHidden2() {
        return hidden2;
    }

    public void setHidden2(boolean hidden2) {
        this.hidden2 = hidden2;
    }

    public void setLowerLimit(float lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public double getLowerLimit() {
        // The float limit is widened to double on return.
        return lowerLimit;
    }

    public void setUpperLimit(float upperLimit) {
        this.upperLimit = upperLimit;
    }

    public float getUpperLimit() {
        return upperLimit;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
        // The decimal-place count is derived from the pattern here and not updated anywhere else.
        this.patternLength = Strings.getDecimalPlaces(pattern);
    }

    public String getPattern() {
        return pattern;
    }

    public int getPatternLength() {
        return patternLength;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(@NotNull Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(@NotNull Date endDate) {
        this.endDate = endDate;
    }

    public boolean isRangeType() {
        // Numeric and date questions are range types, which display their answers as a range
        // rather than a labelled list.
        return type == QuestionType4.NUMERIC_QUESTION || type == QuestionType4.DATE_QUESTION;
    }

    public boolean isChoice2() {
        return type == QuestionType4.MULTIPLE_CHOICE_QUESTION ||
                (type == QuestionType4.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS) ||
                (type == QuestionType4.SINGLE_CHOICE_QUESTION);
    }

    public boolean isDate() {
        return type == QuestionType4.DATE_QUESTION;
    }

    public boolean isScaled() {
        return type == QuestionType4.SCALED_QUESTION;
    }

    public boolean isNumeric() {
        return type == QuestionType4.NUMERIC_QUESTION;
    }
}
