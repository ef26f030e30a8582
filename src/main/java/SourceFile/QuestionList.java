/*
 * Holds the questions of one exam permutation, keeping only multiple-choice questions that are not
 * free text. It maps index strings from recognized PDFs to question record ids, and questions back
 * to their list positions.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List of questions assigned to one exam.
 */
public class QuestionList implements QuestionResolver {

    private List<Frage> questions;

    /**
     * A non-numeric id throws NumberFormatException.
     */
    public QuestionList(String examId) {
        this(Integer.valueOf(examId));
    }

    public QuestionList(int examId) {
        questions = new ArrayList<>(KlausApplication.getExamModel().getQuestionsForPermutation(examId));
        // A question is kept only if it is multiple choice and not free text; all others are
        // removed in place.
        Iterator<Frage> iterator = questions.iterator();
        while (iterator.hasNext()) {
            Frage question = iterator.next();
            if (question.isMcChoice() && !question.isFreetext()) {
                continue;
            }
            iterator.remove();
        }
    }

    @Override
    public Integer resolve(String index) {

        // The index must be numeric, because parsing happens before the special values are
        // checked.
        Integer id = Integer.parseInt(index);
        // In two-sheet printing, a non-fixed layout passes the first question's record id through
        // unchanged, and the fixed layout maps the special index -7 to that id.
        if (KlausApplication.isTwoSheetPrint()) {
            if (KlausApplication.getPrintMode() != ExamLayout.FIXED) {
                if (id.equals(KlausApplication.getQuestionByIndex(0).getRecordId())) {
                    return id;
                }
            } else if (index.equals("-7")) {
                return KlausApplication.getQuestionByIndex(0).getRecordId();
            }
        }

        // -4 is returned as is. Other values index the filtered list, so a negative or too large
        // value throws IndexOutOfBoundsException.
        if (index.equals("-4")) {
            return id;
        }
        Frage frage = questions.get(id);
        if (frage == null) {
            return null;
        }
        return frage.getRecordId();
    }

    @Override
    public int indexOf(Frage q) {
        // Questions not in the list map to -1.
        if (questions.contains(q)) {
            return questions.indexOf(q);
        }
        return -1;
    }
}
