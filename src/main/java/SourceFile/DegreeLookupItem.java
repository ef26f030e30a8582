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
     * @param task     the writer
     * @param task2    the row coding
     * @param r        the result of the lookup
     * @param chimanen the number format
     */
    public DegreeLookupItem(TextFormatter task, QuestionItem2 task2, TextResult r, String item, String item2, boolean namesrt,
                            boolean unsoupsta, boolean monster, boolean neo, DecimalFormat chimanen) {
        super(task, task2, item, item2, namesrt, unsoupsta, monster, neo, chimanen);
        lookup = r;
    }

    @Override
    List<String> answersFor(SurveyParticipation up, ModelHolder context, DataSourceType source) {
        // Values are collected in LANGUAGE through the text result.
        return findFilteredAnswers(up, context, source, lookup, item, LANGUAGE, this);
    }
}
