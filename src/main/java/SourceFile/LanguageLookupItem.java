package SourceFile;

import de.talvano.common.Language;

import java.util.List;

/**
 * Scaled answer variable whose answer codes come from a translated answer lookup.
 */
public class LanguageLookupItem extends ScaledAnswerVariable {

    /**
     * Supplies both the answer labels per language and the codes of the answers.
     */
    private final TranslatedResult lookup;

    /**
     * Whether the lookup's own keys are the codes: set for an unlabeled (raw data) export, the
     * flag that the callers pass first, as NumericQuestionItem's rawData.
     */
    private final boolean rawData;

    /**
     * create class
     *
     * @param textFormatter  the writer
     * @param row the row coding
     * @param map   answer lookup used to code the answers
     */
    public LanguageLookupItem(TextFormatter textFormatter, QuestionItem2 row, TranslatedResult map, String prefix,
                              String suffix, boolean unlabeled, boolean scaled, int answerNumber, boolean numbered,
                              boolean combined, boolean hidden, boolean withOther, boolean withHeader, boolean withFooter) {
        super(textFormatter, row, prefix, suffix, unlabeled, scaled, answerNumber, numbered, combined, hidden, withOther, withHeader,
                withFooter);
        lookup = map;
        rawData = unlabeled;
    }

    @Override
    String formatCode(String fs) {
        // Codes follow the shared mapping: "-99" for no answer, positions after the regular
        // answers for "other".
        return MappedChoiceItem.resolveCode(lookup, fs, rawData);
    }

    @Override
    List<String> answerLabels(Language s) {
        // Labels come in the requested language, so their order must match the codes from
        // formatCode.
        return lookup.getTextsIn(s);
    }

    @Override
    String answerText(Language s) {
        return lookup.getNoAnswerText(s);
    }

    @Override
    List<String> answerIds(SurveyParticipation up, ModelHolder context, DataSourceType source) {
        return BaseColumn.collectValues(up, context, source, lookup, question, LANGUAGE, this);
    }

    @Override
    List<String> filterAnswers(QuestionItem2 question, List<String> answers) {
        // Answers not found in the row or the lookup are dropped, so the result may be shorter
        // than the input.
        return MappedChoiceItem.resolveCodes(lookup, question, answers);
    }
}
