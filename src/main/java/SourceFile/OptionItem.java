package SourceFile;

import de.talvano.common.Language;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Column backed by a {@link ChoiceResult}.
 */
public class OptionItem extends BaseColumn {

    /**
     * The result object provides both the collected values and the answer text per language.
     */
    private ChoiceResult lookup;

    /**
     * create class
     *
     * @param textFormatter    the writer
     * @param item   the row coding
     * @param lookup  the result object of the question
     * @param format the number format
     */
    public OptionItem(TextFormatter textFormatter, QuestionItem2 item, ChoiceResult lookup, String prefix, String description,
                      boolean rawData, boolean formatted, boolean prefixed, boolean includeNotAnswered, DecimalFormat format) {
        super(textFormatter, item, prefix, description, rawData, formatted, prefixed, includeNotAnswered, format);
        this.lookup = lookup;
    }


    @Override
    List<String> fetchValues(SurveyParticipation up, ModelHolder context, DataSourceType source) {
        // Values are collected in LANGUAGE through the result object.
        return collectValues(up, context, source, lookup, item, LANGUAGE, this);
    }

    @Override
    String answerFor(Language l) {
        return lookup.getText(l);
    }
}
