package SourceFile;

import de.talvano.common.Language;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Multiple-choice variable whose answer codes come from a translated answer lookup.
 * Also provides the code mapping shared by the other lookup based items.
 */
public class MappedChoiceItem extends MultiChoiceVariable {

    private TranslatedResult lookup;

    /**
     * Whether the lookup's own keys are the codes: set for an unlabeled (raw data) export, the
     * flag that the callers pass first, as NumericQuestionItem's rawData.
     */
    private final boolean rawData;

    /**
     * create class
     *
     * @param formatter  the writer
     * @param row the row coding
     * @param answerLookup   answer lookup used to code the answers
     * @param format the number format
     */
    public MappedChoiceItem(TextFormatter formatter, QuestionItem2 row, TranslatedResult answerLookup, boolean unlabeled, boolean withFlagM,
                            String prefix, String suffix, boolean questionGroup, boolean personNameMode, boolean questionnaireLayout,
                            DecimalFormat format) {
        super(formatter, row, unlabeled, withFlagM, prefix, suffix, questionGroup, personNameMode, questionnaireLayout, format);
        lookup = answerLookup;
        rawData = unlabeled;
    }


    @Override
    List<String> singleAnswers() {
        return lookup.getTextsIn(LANGUAGE);
    }

    @Override
    List<String> otherAnswers() {
        return lookup.getOtherTexts(LANGUAGE);
    }

    @Override
    String otherAnswer() {
        return lookup.getNoAnswerText(LANGUAGE);
    }

    @Override
    String formatCode(String id) {
        return resolveCode(lookup, id, rawData);
    }

    @Override
    String answerText(String id) {
        // "-99" is the no-answer code and is checked before parsing.
        if (id.equals("-99")) {
            return otherAnswer();
        }
        try {
            int i = Integer.parseInt(id);
            // Codes are 1-based; zero or negative codes other than "-99" are returned unchanged.
            if (i > 0) {
                i--;
            } else {
                return id;
            }
            List<String> answers = singleAnswers();
            if (i < answers.size()) {
                return answers.get(i);
            }
            // Codes beyond the regular answers index the "other" texts: with 4 regular answers,
            // code 6 is other text 1; a code past both lists throws.
            return otherAnswers().get(i - answers.size());
        } catch (NumberFormatException nfe) {
            return id;
        }
    }

    @Override
    List<String> answerIds(SurveyParticipation up, ModelHolder context, DataSourceType source) {
        return BaseColumn.collectValues(up, context, source, lookup, question, LANGUAGE, this);
    }

    /**
     * Maps an answer text to its code: "-99" for the no-answer option, positions after the regular answers for
     * "other" answers, else the 1-based position of the answer (0 if unknown).
     */
    static String resolveCode(TranslatedResult lookup, String s, boolean rawData) {
        // With rawData the lookup's own code is used and the positional rules below are skipped.
        if (rawData) {

            return lookup.findKey(s);
        } else {
            if (lookup.hasNoAnswer() &&
                    (Messages.equalsCollated(s, lookup.getNoAnswerText(LANGUAGE)) || Messages.equalsCollated(s, "-99"))) {
                return "-99";
            }
            if (lookup.hasChoices()) {
                if (Messages.equalsCollated(s, "XXotherXX")) {
                    // With 4 regular answers, the general "other" marker becomes "5".
                    return String.valueOf(lookup.getTextsIn(LANGUAGE)
                                             .size() + 1);
                } else {
                    List<String> otherAnswers = lookup.getOtherTexts(LANGUAGE);
                    for (int i = 0; i < otherAnswers.size(); i++) {
                        if (Messages.equalsCollated(s, otherAnswers.get(i))) {
                            // With 4 regular answers, the second "other" text (i = 1) becomes "6",
                            // the same number as the marker "5" plus one.
                            return String.valueOf(lookup.getTextsIn(LANGUAGE)
                                                     .size() + i + 1);
                        }
                    }
                }
            }
            // Unknown text gives indexOf -1, so the code is "0".
            return String.valueOf(lookup.getTextsIn(LANGUAGE)
                                     .indexOf(s) + 1);
        }
    }

    @Override
    List<String> filterAnswers(QuestionItem2 question, List<String> answers) {
        return resolveCodes(lookup, question, answers);
    }

    @NotNull
    static List<String> resolveCodes(TranslatedResult lookup, QuestionItem2 question, List<String> answers) {
        List<String> codes = new ArrayList<>(answers.size());
        List<String> rowAnswers = question.getAnswers();
        List<String> displayAnswers = question.getAnswersWith();
        for (String answer : answers) {
            // No-answer codes pass through unchanged.
            if (answer.equals("-99")) {
                codes.add(answer);
            } else if (Messages.equalsCollated(answer, "XXotherXX")) {
                codes.add(String.valueOf(lookup.getTextsIn(LANGUAGE)
                                           .size() + 1));
            } else {
                // Answers are matched against the row's answers and then looked up by their
                // canonical form, so codes do not depend on display language.
                int index = displayAnswers.indexOf(answer);
                if (index >= 0) {
                    String rowAnswer = rowAnswers.get(index);
                    List<String> canonicalTexts = lookup.getTextsIn(Language.CANONICAL_LANGUAGE);
                    int canonicalIndex = canonicalTexts.indexOf(rowAnswer);
                    // Answers missing from the canonical choices are dropped rather than coded 0.
                    if (canonicalIndex >= 0) {
                        codes.add(String.valueOf(canonicalIndex + 1));
                    }
                }
            }
        }
        return codes;
    }
}
