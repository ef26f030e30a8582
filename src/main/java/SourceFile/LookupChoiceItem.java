package SourceFile;

import java.util.List;

/**
 * Text answer variable whose answer codes come from a translated answer lookup.
 */
public class LookupChoiceItem extends TextAnswerVariable {

    /**
     * The lookup decides both the code of each answer and which answers are kept.
     */
    private TranslatedResult lookup;

    /**
     * Whether the lookup's own keys are the codes: set for an unlabeled (raw data) export, the
     * flag that the callers pass first, as NumericQuestionItem's rawData.
     */
    private final boolean rawData;

    /**
     * create class
     *
     * @param textFormatter      the writer
     * @param row     the row coding
     * @param lookup    answer lookup used to code the answers
     * @param prefix      question text
     * @param suffix item name for variable
     */
    public LookupChoiceItem(TextFormatter textFormatter, QuestionItem2 row, TranslatedResult lookup, String prefix, String suffix,
                            boolean unlabeled, boolean scaled, int answerNumber, boolean numbered, boolean combined,
                            boolean hidden, boolean withOther, boolean withHeader, boolean withFooter) {
        // Callers pass the ScaledAnswerVariable flags; the second (scaled, the M flag) has no
        // counterpart in a text column. The code is left null, as code() produces it.
        super(textFormatter, row, prefix, suffix, unlabeled, answerNumber, numbered, combined, hidden, withOther,
                withHeader, withFooter, null);
        this.lookup = lookup;
        this.rawData = unlabeled;
    }

    @Override
    String code() {
        // "XXotherXX" marks the free "other" answer; it is coded one past the regular answers.
        return MappedChoiceItem.resolveCode(lookup, "XXotherXX", rawData);
    }

    @Override
    List<String> answerIds(SurveyParticipation up, ModelHolder context, DataSourceType source) {
        // Values are collected in LANGUAGE through the lookup, so codes follow that language's
        // answer order.
        return BaseColumn.collectValues(up, context, source, lookup, question, LANGUAGE, this);
    }

    @Override
    List<String> filterAnswers(QuestionItem2 question, List<String> answers) {
        // Raw answers are mapped to codes with the same rules as the multiple-choice item.
        return MappedChoiceItem.resolveCodes(lookup, question, answers);
    }
}
