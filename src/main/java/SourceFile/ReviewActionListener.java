/*
 * Turns a key-bound action into edits of the recognition review state held by a RecoPanel. Each
 * instance carries one key, and actionPerformed finds which of the owner's user actions list that
 * key, then applies them to the selected question block or single question. The private helpers
 * write digit or character overrides into the page data and move the owner's selectedAnswerIndex
 * to the next answer box. When the last box is passed they save the file status and refresh the
 * view. All state read or changed lives on the owner.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoUserAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;

public class ReviewActionListener extends AbstractAction {

    final RecoPanel owner;

    /**
     * Key code matched against each action's key set; null when built through the owner-only
     * constructor.
     */
    private Integer key;

    ReviewActionListener(RecoPanel owner,
                         Integer key) {
        this.owner = owner;
        this.key = key;
    }

    protected ReviewActionListener(RecoPanel owner) {
        this.owner = owner;
        this.key = null;
    }

    /**
     * Applies the user actions bound to this key to the selected question or question block.
     *
     * @param aE the event.
     */
    @Override
    public void actionPerformed(ActionEvent aE) {
        // Does nothing unless a file and a question are selected, a page is loaded, that page has
        // no needs-correction reason, its top-left image is present and it holds recognition data.
        if (owner.fileIndex == -1
                || owner.questionIndex == -1
                || owner.currentPage == null
                || owner.currentPage.getPageNeedsCorrectionReason() != null
                || owner.currentPage.getImageTL() == null
                || !owner.currentPage.isRecoPageData()) {
            return;
        }
        RecoPageData data = owner.currentPage.getRecoPageData();
        Integer keyUsed = key;
        Object questionObj = owner.getSelectedQuestionItem();
        if (questionObj instanceof RecoQuestionBlockData questionBlockData) {
            // Iterates over a copy, so changes the handlers make to owner.userActions cannot
            // disturb this loop; unlike the single-question branch, every action whose keys
            // include the key runs, not only the first.
            List<RecoUserAction> userActions = new ArrayList<>(owner.userActions);
            for (RecoUserAction action : userActions) {
                if (action.getKeys().contains(keyUsed)) {
                    switch (action) {
                        case QB_ALL_NUMBERS_INVALID -> {
                            // Each numeric recognition question in the block gets an empty
                            // override and is marked as not accepted.
                            Collection<String> blockInvalidQuestionIds = questionBlockData.getQuestionIds(QuestionType.NUM_RECO_QUESTION, true);
                            for (String otherQuestionId : blockInvalidQuestionIds) {
                                RecoQuestionData otherQuestion = data.getQuestion(otherQuestionId);
                                owner.setOverride(otherQuestionId, "");
                                data.acceptNumQ(otherQuestion, false);
                            }
                            // A second pass unchecks every numeric, wildcard and numeric matrix
                            // question of the block.
                            for (String otherQuestionId : questionBlockData.getQuestionIds(true)) {
                                QuestionType type = data.getQuestion(otherQuestionId).getType();
                                if (type == QuestionType.NUM_RECO_QUESTION
                                        || type == QuestionType.WILDCARD_QUESTION
                                        || type == QuestionType.NUM_MATRIX_QUESTION) {
                                    owner.setCheckbox(otherQuestionId, null, false);
                                }
                            }
                        }
                        case QB_ACCEPT -> {
                            // The stage is read before the block is flagged, so saveFileStatus
                            // receives the state from before this edit.
                            ProcessingStage lastEdited = RecoData.stateOf(owner.currentPage);
                            questionBlockData.setIgnoresNeedsCorrectionReasons(true);
                            owner.saveFileStatus(lastEdited);
                            owner.refreshView(true);
                            // Returns at once, skipping any remaining matching actions and the
                            // refreshImage call below.
                            return;
                        }
                        default -> {
                            String error = "unbehandelte Aktion: \"" + action.getText() + "\"";
                            RecoPanel.LOG.log(Level.SEVERE, error);
                            if (SwingHelpers.getSuppressDialogs()) {
                                ActionRunner.enqueueAction(new ErrorPopupTask(error));
                            }
                        }
                    }
                }
            }

            owner.refreshImage();
            return;
        }
        if (!(questionObj instanceof RecoQuestionData currentQuestion)) {
            return;
        }
        String questionId = currentQuestion.getId();
        // Only the first action in owner.userActions whose keys include the key is applied (see
        // the break below), so list order decides which action wins when two share a key.
        for (RecoUserAction action : owner.userActions) {
            if (action.getKeys().contains(keyUsed)) {
                switch (action) {
                    case MC_TOGGLE_OTHER, SC_CHOOSE_OTHER-> {
                        owner.setCheckbox(questionId, currentQuestion.getOtherAnswerId(0), true);
                    }
                    case MC_TOGGLE_OTHER_SECOND, SC_CHOOSE_OTHER_SECOND-> {
                        owner.setCheckbox(questionId, currentQuestion.getOtherAnswerId(1), true);
                    }
                    case MC_TOGGLE_REFUSAL, SC_CHOOSE_REFUSAL -> {
                        // Refusal actions select answer value -99; the second-refusal variants use
                        // -98, the same values the NUM_REFUSAL_TOGGLE cases pass to
                        // setCheckboxState2.
                        owner.setCheckbox(questionId, -99, true);
                    }
                    case KLAUS_ACCEPT -> {
                        owner.setCheckbox(questionId, null, true);
                    }
                    case KLAUS_PUNKTE -> {
                        // The key's last decimal digit plus one is the answer number: key 0 gives
                        // 1, key 9 gives 10, key 13 gives 4; values above the count of normal
                        // answers are dropped.
                        Integer value = (keyUsed % 10) + 1;
                        if (value <= currentQuestion.getNumNormalAnswers()) {
                            owner.setCheckbox(questionId, value, true);
                        }
                    }
                    case SC_CHOOSE_REFUSAL_SECOND -> {
                        owner.setCheckbox(questionId, -98, true);
                    }
                    case MINUS_DESELECT -> {
                        owner.setCheckbox(questionId, null, false);
                    }
                    case SC_CHOOSE_ANSWER, SC_CHOOSE_ANSWER_STARTING_WITH_0, MC_TOGGLE_ANSWER -> {
                        // Starts from the raw key; for zero-based numbering (owner.startWithZero,
                        // or a number question shown as a matrix with minimum bound 0) the key
                        // becomes keyUsed % 10 + 1, so key 0 becomes 1.
                        Integer numberUsed = keyUsed;

                        if ((owner.startWithZero) || (currentQuestion.isNumQMatrixWithoutMatrix() && (currentQuestion.getNumberQuestionMinBound() == 0))) {
                            numberUsed = (keyUsed % 10) + 1;
                        }
                        if (currentQuestion.isNumQMatrixWithoutMatrix()) {
                            // Maps the number onto the question's range: with minimum 0, key 5
                            // gives numberUsed 6 and newVal 5; with minimum 3 and no shift, key 2
                            // gives 4. Values outside min..max are ignored.
                            Integer newVal = numberUsed+(currentQuestion.getNumberQuestionMinBound()-1);
                            if ((newVal >= currentQuestion.getNumberQuestionMinBound()) && (newVal <= currentQuestion.getNumberQuestionMaxBound())) {
                                owner.setCheckbox(questionId, newVal, true);
                            }
                        }
                        else {
                            // Scaled questions count from one lower, so key 3 selects answer 2.
                            if (currentQuestion.isScaledQuestion()) {
                                numberUsed--;
                            }
                            if (numberUsed <= currentQuestion.getNumNormalAnswers()) {
                                owner.setCheckbox(questionId, numberUsed, true);
                            }
                        }
                    }
                    case FREE_SELECT, FREE_DESELECT -> {
                        owner.editTextField(questionId);
                    }
                    case NUM_NUMBER_INVALID, WILDCARD_INVALID, DATE_INVALID -> {
                        owner.setOverride(questionId, "");
                        data.acceptNumQ(currentQuestion, false);
                    }
                    case DATE_OVERRIDE_EDIT -> {
                        owner.setNumberValue(questionId);
                    }
                    case NUM_NUMBER_ACCEPT -> {
                        owner.setCheckboxState2(questionId, null, null);
                    }
                    case NUM_OVERRIDE_EDIT -> {
                        owner.setTextValue(questionId);
                    }
                    case WILDCARD_OVERRIDE_EDIT -> {
                        owner.setWildcard(questionId);
                    }
                    case NUM_REFUSAL_TOGGLE -> {
                        owner.setCheckboxState2(questionId, -99, null);
                    }
                    case NUM_REFUSAL_ACCEPT -> {
                        owner.ignoreCorrections(currentQuestion);
                    }
                    case NUM_REFUSAL_TOGGLE_SECOND -> {
                        owner.setCheckboxState2(questionId, -98, null);
                    }
                    case NUM_DIGIT_CHOOSE, WILDCARD_DIGIT_CHAR_CHOOSE, MATRIX_DIGIT_CHOOSE -> {
                        setDigitValue(currentQuestion, questionId, keyUsed);
                    }
                    case MATRIX_DIGIT_SET -> {
                        // Each matrix row holds ten answers: the row is selectedAnswerIndex and
                        // the column the key's last digit, so row 2 with key 7 sets answer 17.
                        // selectedAnswerIndex must be set here.
                        owner.setCheckbox(questionId, ((owner.selectedAnswerIndex - 1) * 10) + (keyUsed % 10), true);
                        // Moves to the next row; with 30 answer ids there are 3 rows, so index 4
                        // becomes null.
                        Integer idx = owner.selectedAnswerIndex + 1;
                        if (idx > currentQuestion.getAnswerIds().size() / 10) {
                            idx = null;
                        }
                        owner.setDigitEmpty(questionId, idx, true);
                    }
                    case NUM_DIGIT_DESELECT -> {
                        if (currentQuestion.getType() == QuestionType.RANKING_QUESTION) {
                            owner.resetDigit(true);
                        } else {
                            owner.resetAnswer(true);
                        }
                    }
                    case NUM_DIGIT_SET -> {
                        // Only the key's last decimal digit is stored; NUM_DIGIT_EMPTY passes 11
                        // and NUM_DIGIT_INVALID passes null instead.
                        setNumberDigit(data, currentQuestion, questionId, keyUsed % 10);
                    }
                    case WILDCARD_CHAR_SET -> {
                        // The whole key is handed on and later cast to a character;
                        // WILDCARD_CHAR_EMPTY uses 11 (stored as a space) and
                        // WILDCARD_CHAR_INVALID uses null.
                        setWildcardChar(data, currentQuestion, questionId, keyUsed);
                    }
                    case WILDCARD_CHAR_EMPTY -> {
                        setWildcardChar(data, currentQuestion, questionId, 11);
                    }
                    case WILDCARD_CHAR_INVALID -> {
                        setWildcardChar(data, currentQuestion, questionId, null);
                    }
                    case NUM_DIGIT_EMPTY -> {
                        setNumberDigit(data, currentQuestion, questionId, 11);
                    }
                    case NUM_DIGIT_INVALID -> {
                        setNumberDigit(data, currentQuestion, questionId, null);
                    }
                    case RANKING_INVALID -> {
                        // Stage captured before the ranking is marked invalid, so the saved status
                        // refers to the prior state.
                        ProcessingStage lastEdited = RecoData.stateOf(owner.currentPage);
                        data.setRankingInvalid(currentQuestion);
                        owner.saveFileStatus(lastEdited);
                        owner.refreshView(true);
                    }
                    default -> {
                        String error = "unbehandelte Aktion: \"" + action.getText() + "\"";
                        RecoPanel.LOG.log(Level.SEVERE, error);
                        if (SwingHelpers.getSuppressDialogs()) {
                            ActionRunner.enqueueAction(new ErrorPopupTask(error));
                        }
                    }
                }
                break;
            }
        }

    }


    /**
     * Routes a digit key by question type: ranking questions set a digit answer, MATRIKEL and
     * numeric matrix questions go through setDigitEmpty, all others through setAnswer.
     */
    private void setDigitValue(RecoQuestionData currentQuestion, String questionId, int keyUsed) {
        switch (currentQuestion.getType()) {
            case RANKING_QUESTION -> owner.setDigitAnswer(questionId, Integer.valueOf(keyUsed), true);
            case MATRIKEL, NUM_MATRIX_QUESTION -> owner.setDigitEmpty(questionId, Integer.valueOf(keyUsed), true);
            default -> owner.setAnswer(questionId, Integer.valueOf(keyUsed), true);
        }
    }

    /**
     * With no answer box selected, the value is offered to owner.acceptOverride for the whole
     * question and, if taken, the digit or answer selection is reset; with a box selected, it
     * becomes that box's override and the selection advances.
     */
    private void setNumberDigit(RecoPageData data, RecoQuestionData currentQuestion, String questionId, Integer key) {
        if (owner.selectedAnswerIndex == null) {
            boolean applied = owner.acceptOverride(currentQuestion, key);
            if (applied) {
                if (currentQuestion.getType() == QuestionType.RANKING_QUESTION) {
                    owner.resetDigit(true);
                } else {
                    owner.resetAnswer(true);
                }
            }
        } else {
            ProcessingStage lastEdited = RecoData.stateOf(owner.currentPage);
            data.setOverrideValue(currentQuestion, currentQuestion.getAnswer(owner.selectedAnswerIndex), key);
            advanceCheckboxAnswer(currentQuestion, questionId, lastEdited);
        }
    }

    /**
     * Same flow as setNumberDigit, after turning the key into a character: null stays null, 11
     * becomes a space and any other key is cast directly, so 65 gives 'A'.
     */
    private void setWildcardChar(RecoPageData data, RecoQuestionData currentQuestion, String questionId, Integer key) {
        Character keyChar = null;
        if (key != null) {
            if (key == 11) {
                keyChar = ' ';
            } else {
                keyChar = (char) key.intValue();
            }
        }

        if (owner.selectedAnswerIndex == null) {
            boolean applied = owner.acceptOverride(currentQuestion, keyChar);
            if (applied) {
                owner.resetAnswer(true);
            }
        } else {
            ProcessingStage lastEdited = RecoData.stateOf(owner.currentPage);
            data.setOverrideValue(currentQuestion, currentQuestion.getAnswer(owner.selectedAnswerIndex), keyChar);
            advanceCheckboxAnswer(currentQuestion, questionId, lastEdited);
        }
    }

    /**
     * Steps selectedAnswerIndex one box further (it must be non-null) and saves with the caller's
     * captured stage. Refusal boxes are excluded: with 5 checkbox answers and one refusal answer
     * the limit is 4, so moving from 4 to 5 ends the run, resets the selection and refreshes the
     * view; otherwise the next ranking box or checkbox is selected.
     */
    private void advanceCheckboxAnswer(RecoQuestionData currentQuestion, String questionId, ProcessingStage lastEdited) {
        Integer oldIdx = owner.selectedAnswerIndex;
        owner.selectedAnswerIndex = owner.selectedAnswerIndex + 1;
        int numCheckboxes = owner.currentPage.countCheckboxAnswers(questionId);
        boolean more = owner.selectedAnswerIndex <= (numCheckboxes - (currentQuestion.hasRefuseAnswer() ? 1 : 0) - (currentQuestion.hasSecondaryRefuseAnswer() ? 1 : 0));
        owner.saveFileStatus(lastEdited);
        if (currentQuestion.getType() == QuestionType.RANKING_QUESTION) {
            if (more) {
                owner.setRankingCheckbox(questionId, owner.selectedAnswerIndex, null);
            } else {
                owner.resetDigit(false);
                owner.refreshView(true);
            }
        } else {
            if (more) {
                owner.setCheckboxState2(questionId, owner.selectedAnswerIndex, null);
            } else {
                owner.resetAnswer(false);
                owner.refreshView(true);
            }

        }

    }
}
