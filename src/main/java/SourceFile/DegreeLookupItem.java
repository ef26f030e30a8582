package SourceFile;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Scaled question backed by a {@link TextResult}.
 */
public class DegreeLookupItem extends ScaledQuestion {

    /**
     * The result object is only used to collect this question's values.
     */
    private TextResult lookup;

    /**
     * create class
     *
     * @param textFormatter     the writer
     * @param row    the row coding
     * @param r        the result of the lookup
     * @param formatter the number format
     */
    public DegreeLookupItem(TextFormatter textFormatter, QuestionItem2 row, TextResult r, String prefix, String suffix, boolean showIndexValue,
                            boolean withPrefix, boolean scaled, boolean hasNoAnswer, DecimalFormat formatter) {
        super(textFormatter, row, prefix, suffix, showIndexValue, withPrefix, scaled, hasNoAnswer, formatter);
        lookup = r;
    }

    @Override
    List<String> answersFor(SurveyParticipation up, ModelHolder context, DataSourceType source) {
        // Values are collected in LANGUAGE through the text result.
        return findFilteredAnswers(up, context, source, lookup, item, LANGUAGE, this);
    }
}
