/*
 * Defines grid layouts for multiple-choice answers, each with a column count, a flag for answers
 * placed below and a kprim flag; the kprim layouts reuse the stored keys of the plain ones.
 * chooseLayout picks a layout from the answer texts, the question text and the available length
 * qlengths. It tests each candidate column count with AnswerOrder2.hasGaps so the chosen order
 * leaves no short column. getAvailable and getKprimLayouts build and cache the lists that fromDbId
 * searches, so one stored key can resolve to different constants depending on the kprim argument.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;

public enum McQuestionLayout
{
    ONE_COL("one_col", Messages.getString("mcquestionlayout.onecol"), 1, false, false),
    TWO_COLS("two_cols", Messages.getString("mcquestionlayout.twocols"), 2, false, false),
    THREE_COLS("three_cols", Messages.getString("mcquestionlayout.threecols"), 3, false, false),
    FOUR_COLS("four_cols", Messages.getString("mcquestionlayout.fourcols"), 4, false, false),
    FIVE_COLS("five_cols", Messages.getString("mcquestionlayout.fivecols"), 5, false, false),
    SIX_COLS("six_cols", Messages.getString("mcquestionlayout.sixcols"), 6, false, false),
    SEVEN_COLS("seven_cols", Messages.getString("mcquestionlayout.sevencols"), 7, false, false),
    EIGHT_COLS("eight_cols", Messages.getString("mcquestionlayout.eightcols"), 8, false, false),
    NINE_COLS("nine_cols", Messages.getString("mcquestionlayout.ninecols"), 9, false, false),
    TEN_COLS("ten_cols", Messages.getString("mcquestionlayout.tencols"), 10, false, false),
    ONE_COL_BELOW("one_col_below", Messages.getString("mcquestionlayout.onecol.below"), 1, true, false),
    TWO_COLS_BELOW("two_cols_below", Messages.getString("mcquestionlayout.twocols.below"), 2, true, false),
    THREE_COLS_BELOW("tree_cols_below", Messages.getString("mcquestionlayout.threecols.below"), 3, true, false),
    FOUR_COLS_BELOW("four_cols_below", Messages.getString("mcquestionlayout.fourcols.below"), 4, true, false),
    FIVE_COLS_BELOW("five_cols_below", Messages.getString("mcquestionlayout.fivecols.below"), 5, true, false),
    SIX_COLS_BELOW("six_cols_below", Messages.getString("mcquestionlayout.sixcols.below"), 6, true, false),
    SEVEN_COLS_BELOW("seven_cols_below", Messages.getString("mcquestionlayout.sevencols.below"), 7, true, false),
    EIGHT_COLS_BELOW("eight_cols_below", Messages.getString("mcquestionlayout.eightcols.below"), 8, true, false),
    NINE_COLS_BELOW("nine_cols_below", Messages.getString("mcquestionlayout.ninecols.below"), 9, true, false),
    TEN_COLS_BELOW("ten_cols_below", Messages.getString("mcquestionlayout.tencols.below"), 10, true, false),

    TWO_COLS_KPRIM("two_cols", Messages.getString("mcquestionlayout.twocols"), 2, false, true),
    FOUR_COLS_KPRIM("four_cols", Messages.getString("mcquestionlayout.fourcols"), 4, false, true),
    SIX_COLS_KPRIM("six_cols", Messages.getString("mcquestionlayout.sixcols"), 6, false, true),
    EIGHT_COLS_KPRIM("eight_cols", Messages.getString("mcquestionlayout.eightcols"), 8, false, true),
    TEN_COLS_KPRIM("ten_cols", Messages.getString("mcquestionlayout.tencols"), 10, false, true),
    TWELVE_COLS_KPRIM("twelve_cols", Messages.getString("mcquestionlayout.twelvecols"), 12, false, true),
    ANSWERS_BELOW_KPRIM("answers_below", Messages.getString("mcquestionlayout.place.answers.below.kprim"), 15, true, true);

    private static final Logger LOGGER = Logger.getLogger(McQuestionLayout.class.getName());

    /**
     * Every constant without the kprim flag, from one to ten columns, both beside and below.
     */
    private static final McQuestionLayout[] STANDARD_LAYOUTS = {ONE_COL, TWO_COLS, THREE_COLS, FOUR_COLS, FIVE_COLS, SIX_COLS, SEVEN_COLS, EIGHT_COLS, NINE_COLS, TEN_COLS, ONE_COL_BELOW,
            TWO_COLS_BELOW, THREE_COLS_BELOW, FOUR_COLS_BELOW, FIVE_COLS_BELOW, SIX_COLS_BELOW, SEVEN_COLS_BELOW, EIGHT_COLS_BELOW, NINE_COLS_BELOW, TEN_COLS_BELOW};

    /**
     * A subset with no five, seven or nine columns beside and at most five columns below.
     */
    private static final McQuestionLayout[] COMPACT_LAYOUTS = {ONE_COL, TWO_COLS, THREE_COLS, FOUR_COLS, SIX_COLS, EIGHT_COLS, TEN_COLS, ONE_COL_BELOW, TWO_COLS_BELOW, THREE_COLS_BELOW,
            FOUR_COLS_BELOW, FIVE_COLS_BELOW,};

    private static final McQuestionLayout[] LIMITED_LAYOUTS = COMPACT_LAYOUTS;

    /**
     * Both lists are filled on first use by their synchronized getters and reused afterwards, so
     * the distribution type is read only once.
     */
    private static List<McQuestionLayout> availableLayouts;

    private static List<McQuestionLayout> kprimLayouts;

    private final String dbId;
    private final String displayName;
    private final int columns;
    private final boolean below;

    private final boolean kprim;

    /**
     * On the first call the list depends on the distribution type reported by Initializer: two
     * types get the standard layouts and three get the limited ones. Any other type throws
     * IllegalStateException before anything is cached, so the next call tries again.
     */
    public static synchronized List<McQuestionLayout> getAvailable()
    {
        if (availableLayouts == null)
        {
            var distributionType = Initializer.getDistributionType();
            switch (distributionType)
            {
            case UNIZENSUS:
            case QUESTOR_PRO:
                availableLayouts = Arrays.asList(STANDARD_LAYOUTS);
                break;
            case KLAUS:
            case FRED:
            case KLOPS:
                availableLayouts = Arrays.asList(LIMITED_LAYOUTS);
                break;
            default:
                throw new IllegalStateException("No such Dist Type:" + distributionType);
            }
        }
        return availableLayouts;
    }

    public static synchronized List<McQuestionLayout> getKprimLayouts()
    {
        if (kprimLayouts == null)
        {
            // Collects the seven constants flagged kprim in declaration order, wrapped so callers
            // cannot modify the list.
            List<McQuestionLayout> ls = new ArrayList<McQuestionLayout>();
            for (McQuestionLayout l : values())
            {
                if (l.kprim)
                    ls.add(l);
            }
            kprimLayouts = Collections.unmodifiableList(ls);
        }
        return kprimLayouts;
    }

    public static McQuestionLayout chooseLayout(List<String> answers, String questionText, ChoiceLayout answerModel, AnswerOrder2 answerOrder, boolean below, boolean kprim,
            int qlengths, float padding)
    {
        // When below is set, only half the entries, rounded down, count as answers for the gap
        // checks; for example 9 entries give 4.
        int a = answers.size();
        if (below)
            a /= 2;

        // Models with many answers skip the width measurement. The first below layout whose column
        // count leaves no gap in the answer order wins, and one column below is the fallback.
        if (!kprim && (answerModel == ChoiceLayout.VERY_MANY || answerModel == ChoiceLayout.CODED_MANY || answerModel == ChoiceLayout.MANY))
        {
            final McQuestionLayout options[] =
            {FIVE_COLS_BELOW, FIVE_COLS_BELOW, THREE_COLS_BELOW, TWO_COLS_BELOW};
            for (McQuestionLayout lo : options)
            {
                if (!answerOrder.hasGaps(a, lo.getColumns()))
                    return lo;
            }
            return ONE_COL_BELOW;
        }

        // Reduces each answer to the text that sets its width. For [-] alternatives only the
        // longest part counts, and [br] splits the answer into separate tokens, one per line.
        List<String> answerTokens = new ArrayList<>(a);

        for (String answer : answers)
        {
            if (below)
            {
                // remove a leading + or - marker
                answer = answer.replaceFirst("^[+-]", "");
            }

            if (answer.contains("[-]"))
            {
                StreamEx<String> hs = StreamEx.of(answer.split(Pattern.quote("[-]"), -1));
                answer = hs.max(Comparator.comparingInt(String::length)).get();
            }

            Collections.addAll(answerTokens, answer.split(Pattern.quote("[br]"), -1));
        }

        // maxLength is the longest trimmed token plus padding on both sides. layoutFigure scales
        // it against qlengths and drops the fraction. Example: a longest token of 10 with padding
        // 1 gives 12, and 12 * 40 / 80 = 6 for qlengths 80.
        float maxLength = 0;

        for (String a1 : answerTokens)
            maxLength = Math.max(a1.trim().length(), maxLength);

        maxLength += 2 * padding;

        float layoutFigure = (int) (maxLength * 40 / qlengths);

        // Both branches return only constants from the kprim set, and a smaller figure gets more
        // columns. Example: a figure of 6 yields FOUR_COLS_KPRIM when kprim is set and
        // SIX_COLS_KPRIM otherwise.
        if (below)
        {
            if (kprim)
            {
                if (layoutFigure <= 2)
                    return TEN_COLS_KPRIM;
                else if (layoutFigure <= 5)
                    return EIGHT_COLS_KPRIM;
                else if (layoutFigure <= 20)
                    return FOUR_COLS_KPRIM;
                else
                    return TWO_COLS_KPRIM;
            } else
            {
                if (layoutFigure <= 2)
                    return TWELVE_COLS_KPRIM;
                else if (layoutFigure <= 5)
                    return EIGHT_COLS_KPRIM;
                else if (layoutFigure <= 10)
                    return SIX_COLS_KPRIM;
                else if (layoutFigure <= 15)
                    return FOUR_COLS_KPRIM;
                else
                    return TWO_COLS_KPRIM;
            }
        }

        // One column is the default, and a qlengths of 12 or less keeps it. Otherwise the first
        // fitting entry wins. For example, a figure of 6 skips eight and six columns and takes
        // four. If four columns leave a gap, two are tried next, and if those also leave a gap one
        // column stays.
        McQuestionLayout ql = ONE_COL;

        if (qlengths > 12)
        { // enough space for multiple columns

            if (layoutFigure <= 3 && !answerOrder.hasGaps(a, EIGHT_COLS.getColumns()))
                ql = EIGHT_COLS;
            else if (layoutFigure <= 4 && !answerOrder.hasGaps(a, SIX_COLS.getColumns()))
                ql = SIX_COLS;
            else if (layoutFigure <= 7 && !answerOrder.hasGaps(a, FOUR_COLS.getColumns()))
                ql = FOUR_COLS;
            else if (layoutFigure <= 16 && !answerOrder.hasGaps(a, TWO_COLS.getColumns()))
                ql = TWO_COLS;
        }

        final boolean placeBelow;

        // Counts question lines at 65 characters each, always rounding a partial line up and
        // adding a line when the length is an exact multiple. For example, a 130-character line
        // counts 3 and a 10-character line counts 1. StringTokenizer skips empty lines.
        if (!kprim)
        {
            int qlineCount = 0;

            StringTokenizer tok = new StringTokenizer(questionText, "\n");

            while (tok.hasMoreTokens())
            {
                qlineCount += Math.ceil(0.1 + tok.nextToken().length() / 65.0);
            }

            // count only real answer list rows
            int alines = 0;

            // Lays the tokens out row by row in the chosen column count, with 40 / cols characters
            // per line. Each row is as tall as its tallest cell; for example, in two columns a
            // 45-character token needs ceil(45 / 20) = 3 lines.
            int cols = ql.getColumns();

            int size = answerTokens.size();

            int rowCount = (size + cols - 1) / cols;

            for (int row = 0; row < rowCount; row++)
            {
                int currentLines = 1;

                for (int col = 0; col < cols; col++)
                {
                    int index = row * cols + col;

                    if (index < size)
                    {
                        String s = answerTokens.get(index);

                        int requiredLines = (int) Math.ceil(s.length() / (40.0 / cols));

                        if (requiredLines > currentLines)
                        {
                            currentLines = requiredLines;
                        }
                    }
                }

                alines += currentLines;
            }

            // Answers move below when they take more than five times as many lines as the
            // question. If the question text has no non-empty line, qlineCount is 0, so any answer
            // token makes the ratio infinite and the answers go below.
            double ratio = (double) alines / qlineCount;

            placeBelow = ratio > 5.0;

        } else
            placeBelow = false;

        // The column count chosen above is dropped here. The figure alone, with the gap check,
        // picks five, two or one column below.
        if (placeBelow)
        { // move answers below

            if (layoutFigure <= 15 && !answerOrder.hasGaps(a, FIVE_COLS_BELOW.getColumns()))
                ql = FIVE_COLS_BELOW;
            else if (layoutFigure <= 45 && !answerOrder.hasGaps(a, TWO_COLS_BELOW.getColumns()))
                ql = TWO_COLS_BELOW;
            else
                ql = ONE_COL_BELOW;
        }

        return ql;
    }

    McQuestionLayout(@NonNls String dbId, String displayName, int columns, boolean below, boolean kprim)
    {
        this.dbId = dbId;
        this.displayName = displayName;
        this.columns = columns;
        this.below = below;
        this.kprim = kprim;
    }

    /**
     * Kprim and plain layouts share keys, so the flag decides which constant a key resolves to;
     * for example two_cols gives TWO_COLS_KPRIM or TWO_COLS. For plain questions dbId must not be
     * null, and a key missing from the distribution's available list returns null.
     */
    public static McQuestionLayout fromDbId(@NonNls String dbId, boolean kprim)
    {
        List<McQuestionLayout> available;

        if (kprim)
            available = getKprimLayouts();
        else
        {
            if (dbId.equals("answers_below"))
                // the hardcoded common layout for kprim questions
                return FIVE_COLS_BELOW;
            available = getAvailable();
        }

        for (McQuestionLayout layout : available)
        {
            if (layout.getDbId().equals(dbId))
            {
                return layout;
            }
        }
        return null;
    }

    public String getDbId()
    {
        return dbId;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public boolean isBelow()
    {
        return below;
    }

    public boolean isKprim()
    {
        return kprim;
    }

    public int getColumns()
    {
        return columns;
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }

}
