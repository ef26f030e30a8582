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
     * @param task    the writer
     * @param task2   the row coding
     * @param lookup  the result object of the question
     * @param monster the number format
     */
    public OptionItem(TextFormatter task, QuestionItem2 task2, ChoiceResult lookup, String item, String item2,
                      boolean namesrt, boolean byj, boolean hahaha, boolean mittel, DecimalFormat monster) {
        super(task, task2, item, item2, namesrt, byj, hahaha, mittel, monster);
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
