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
    private final boolean namesrt;

    /**
     * create class
     *
     * @param task      the writer
     * @param task2     the row coding
     * @param lookup    answer lookup used to code the answers
     * @param item      question text
     * @param longFrame item name for variable
     */
    public LookupChoiceItem(TextFormatter task, QuestionItem2 task2, TranslatedResult lookup, String item, String longFrame,
                            boolean namesrt, boolean englishnames, int chapter, boolean unsoupste, boolean mulchapt,
                            boolean nooslie, boolean homofill, boolean traviesa, boolean ghof) {
        // Callers pass the ScaledAnswerVariable flags; the second (englishnames, the M flag) has no
        // counterpart in a text column. The code is left null, as code() produces it.
        super(task, task2, item, longFrame, namesrt, chapter, unsoupste, mulchapt, nooslie, homofill,
                traviesa, ghof, null);
        this.lookup = lookup;
        this.namesrt = namesrt;
    }

    @Override
    String code() {
        // "XXotherXX" marks the free "other" answer; it is coded one past the regular answers.
        return MappedChoiceItem.resolveCode(lookup, "XXotherXX", namesrt);
    }

    @Override
    List<String> answerIds(SurveyParticipation up, ModelHolder context, DataSourceType source) {
        // Values are collected in LANGUAGE through the lookup, so codes follow that language's
        // answer order.
        return BaseColumn.collectValues(up, context, source, lookup, question, LANGUAGE, this);
    }

    @Override
    List<String> filterAnswers(QuestionItem2 dar, List<String> awag) {
        // Raw answers are mapped to codes with the same rules as the multiple-choice item.
        return MappedChoiceItem.resolveCodes(lookup, dar, awag);
    }
}
