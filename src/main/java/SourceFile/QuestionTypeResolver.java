/*
 * Runs as a page callback that only acts when the page has exactly one permutation question with
 * exactly one marked checkbox; that answer id builds a QuestionList whose resolve gives an id for
 * each page question. Each positive id is loaded as a Frage, and its flags choose the type set on
 * the page question. Pages with zero or several permutation questions, or zero or several marks,
 * are left unchanged.
 */
package SourceFile;

import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoQuestionData;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the single marked answer of the page's permutation question and sets the types
 * of the questions on the page according to the resulting question list.
 */
public class QuestionTypeResolver implements PageCallback {
    private final static Logger LOG = Logger.getLogger(QuestionTypeResolver.class.getName());

    @Override
    public void accept(AbstractRecognizedPage page) {
        if (page.getQuestionCount(QuestionType.PERMUTATION_QUESTION) == 1) {
            RecoQuestionData permutationQuestion = page.getQuestion(page.getQuestionIdAt(0, QuestionType.PERMUTATION_QUESTION));
            if (permutationQuestion.getMarkedCheckboxAnswerIds().size() == 1) {
                applyAnswers(page, new QuestionList(permutationQuestion.getMarkedCheckboxAnswerIds().get(0)));
            }
        }
    }

    private void applyAnswers(AbstractRecognizedPage page, QuestionList questionList) {
        for (String rcQuestionId : page.getQuestionIds(true)) {
            try {
                // Ids of zero or below leave the question's type untouched; an
                // IndexOutOfBoundsException anywhere in this block is logged and the loop
                // continues with the next question.
                int fremdId = questionList.resolve(rcQuestionId);
                if (fremdId > 0) {
                    Frage frage = Frage.loadFromDB2(fremdId);
                    page.getQuestion(rcQuestionId).setType(toQuestionType(frage));
                }
            } catch (IndexOutOfBoundsException e) {
                LOG.log(Level.SEVERE, "question id seams to be unknown: " + rcQuestionId);
            }
        }
    }

    private QuestionType toQuestionType(Frage frage) {
        // Checks run in order, so a number question becomes MATRIKEL whatever its other flags;
        // K_PRIM needs mc choice, multi-select and kPrim together, and anything else, including
        // single-select mc, falls back to SINGLE_SEL_QUESTION.
        if (frage.isNumber())
            return QuestionType.MATRIKEL;
        if (frage.isFreetext())
            return QuestionType.FREETEXT_QUESTION;
        if (frage.isMcChoice() && frage.hasMultiSelect()) {
            if (frage.isKPrim())
                return QuestionType.K_PRIM;
            else
                return QuestionType.MULTI_SEL_QUESTION;
        }
        return QuestionType.SINGLE_SEL_QUESTION;
    }
}
