/*
 * Collects the reasons a recognized checkbox question needs manual correction, and as a side
 * effect may clear the marks of regular answers when a refuse answer is marked. Single-selection
 * questions are checked for too many marks, with digit matrices checked row by row.
 * Multi-selection questions are checked for a refuse answer combined with regular answers when the
 * page treats that as an error. Every answer with both a checkbox and a text field is checked for
 * disagreement between the two. Free-text and number-recognition questions never yield a reason
 * here.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.HiddenAnswers;

import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StandardNeedsCorrection extends NeedsCorrectionDecider {
    @Override
    public NeedsCorrectionDecider copy() {
        return new StandardNeedsCorrection();
    }

    @Override
    protected Set<NeedsCorrectionReason> getCheckboxNeedsCorrectionReasons(RecoQuestionData recoQuestionData) {
        Set<NeedsCorrectionReason> reasons = new HashSet<>();
        // This list is taken before refuse handling below and is refreshed there, so the later
        // checks do not see answers cleared there as marked.
        List<Integer> marked = recoQuestionData.getMarkedCheckboxAnswerIds();
        Collection<Integer> answerIds = recoQuestionData.getAnswerIds();

        boolean isMultiSel = isMultiSel(recoQuestionData);

        //a marked refuse answer wins: clear the marks of all regular answers
        if (!recoQuestionData.getPage().getMcRefuseAndRegularHandlingAsError() && recoQuestionData.isRefuseAnswerMarked()) {
            for (Integer answerId : recoQuestionData.getMarkedCheckboxAnswerIds()) {
                if (!HiddenAnswers.isMissingValue(answerId)) {
                    RecoAnswerData answer = recoQuestionData.getAnswer(answerId);
                    if (answer.getCheckboxState() == RecoState.MARKED) {
                        answer.setCheckboxState(RecoState.EMPTY);
                    }
                    if (answer.getTextFieldArea() != null) {
                        if (answer.getTextFieldState() == RecoState.MARKED) {
                            answer.setTextFieldState(RecoState.EMPTY);
                        }
                    }
                }
            }
            marked = recoQuestionData.getMarkedCheckboxAnswerIds();
        }

        if (!isMultiSel) {
            if (marked.size() > 1) {
                // Non-matrix questions, and those isNumQMatrixWithoutMatrix accepts, get a flat
                // error for two or more marks.
                if (!recoQuestionData.isMatrixQuestion() || recoQuestionData.isNumQMatrixWithoutMatrix()) {
                    reasons.add(SINGLE_SEL_TWO_OR_MORE_MARKED);
                } else { //multiple marks in matrix question is okay if at most one per line
                    // Index of the latest row with a mark; -1 means none yet.
                    int lastRow = -1;
                    for (int row = 0; row < recoQuestionData.getMatrixRowCount(); row++) {
                        boolean markInRow = false;
                        for (int digi = 0; digi < 10; digi++) {
                            int pos = row * 10 + digi;
                            if (marked.contains(pos)) {
                                if (markInRow) {
                                    reasons.add(MULTIPLE_CROSSES_FOR_MATRIX_DIGIT);
                                    // Stops scanning this row, but markInRow stays true, so the
                                    // row still counts as marked.
                                    break;
                                } else
                                    markInRow = true;
                            }
                        }
                        if (markInRow) {
                            lastRow = row;
                        } else { // no cross in row
                            if (!Initializer.isSpecialVariant()) {
                                // An empty row passes only if the row directly above had a mark
                                // (or it is row 0) and answer id row * 10 exists. With marks in
                                // row 0, an empty row 1 with answer 10 present passes; if row 2 is
                                // empty as well, lastRow 0 < 1 gives NO_CROSSES_FOR_MATRIX_DIGIT.
                                if (!(lastRow >= row - 1 && answerIds.contains(row * 10))) {
                                    reasons.add(NO_CROSSES_FOR_MATRIX_DIGIT);
                                }
                            }
                        }
                    }
                }
            } else if (marked.isEmpty()) {
                List<Integer> corrected = recoQuestionData.getAnswerIdsByCheckboxState(RecoState.CORRECTED);
                if (corrected.size()==1) {
                }
            }
        }

        // Adds the reason once, as soon as any marked id is not a missing value.
        if (isMultiSel && recoQuestionData.getPage().getMcRefuseAndRegularHandlingAsError() && recoQuestionData.isRefuseAnswerMarked()) {
            for (Integer answerId : recoQuestionData.getMarkedCheckboxAnswerIds()) {
                if (!HiddenAnswers.isMissingValue(answerId)) {
                    reasons.add(REFUSE_AND_ANSWER_MARKED_MULTSEL);
                    break;
                }
            }
        }

        //checkbox and text field of the same answer must agree
        for (Integer answerId : answerIds) {
            RecoAnswerData answer = recoQuestionData.getAnswer(answerId);
            if (answer.getCheckboxArea() != null && answer.getTextFieldArea() != null) {
                // Uses the list refreshed after refuse handling, so cleared answers do not count
                // as marked. Because reasons is a set, several mismatching answers add each reason
                // only once.
                if (answer.getTextFieldState() == RecoState.MARKED && answer.getCheckboxState() != RecoState.MARKED) {
                    if (marked.isEmpty()) {
                        reasons.add(ENTER_OTHER_MARKED_OS_NOT);
                    } else {
                        reasons.add(ENTER_OTHER_MARKED_O_NOT);
                    }
                } else if (answer.getTextFieldState() != RecoState.MARKED && answer.getCheckboxState() == RecoState.MARKED) {
                    reasons.add(ENTER_OTHER_EMPTY_O_MARKED);
                }
            }
        }

        return reasons;
    }

    /**
     * Only MULTI_SEL_QUESTION counts, so every other type, matrix questions included, goes through
     * the single-selection checks; subclasses may override.
     */
    protected boolean isMultiSel(RecoQuestionData recoQuestionData) {
        return recoQuestionData.getType() == QuestionType.MULTI_SEL_QUESTION;
    }

    /**
     * Null means no reason is reported.
     */
    @Override
    public NeedsCorrectionReason freeQNeedsCorrection(RecoQuestionData recoQuestionData) {
        return null;
    }

    @Override
    public NeedsCorrectionReason numRecoQNeedsCorrection(RecoQuestionData recoQuestionData) {
        return null;
    }

}
