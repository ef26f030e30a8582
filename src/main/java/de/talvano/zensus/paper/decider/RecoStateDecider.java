/*
 * Runs a subclass's checkbox and text-field decisions over every question of a recognized page. It
 * handles the page's own questions first, then each question block with its child blocks
 * depth-first, and reports progress before each question. After the subclass hooks,
 * applyCorrectionMode may turn CORRECTED checkbox states back into MARKED: all of them when the
 * mode is OFF, and only in narrow single-selection, K_PRIM and digit-matrix cases under
 * OFF_WHEN_SINGLESEL_AND_ONE. The mode is kept as the internal CorrectionMode enum, and its getter
 * and setter translate it to and from RecoCorrectionHandling.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.DetailedException;
import SourceFile.DbEnum;
import SourceFile.ProgressListener2;
import SourceFile.RecoCorrectionHandling;

import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;

import java.util.List;

public abstract class RecoStateDecider {
    /**
     * Public mutable static, so setting it affects every decider at once.
     */
    public static boolean isNotDbBackedBecauseOfUnittest = false;

    /**
     * Null until setCorrectionMode gets a known value. While null, applyCorrectionMode changes
     * nothing and getCorrectionMode reports VAL_CORR_ALWAYS, exactly as for ON.
     */
    protected CorrectionMode correctionMode;

    public void handleDecision(AbstractRecognizedPage page, ProgressListener2 progressCallback, int progressFrom, double progressRange) {
        int done = 0;
        int total = page.getQuestionCount();
        for (String questionId : page.getQuestionIds(false)) {
            // done is post-incremented, so the first question reports progressFrom and the last
            // reports one step short of progressFrom + progressRange. The fraction is computed in
            // double and then truncated: progressFrom 10, range 40, total 8 and the third question
            // (done 2) give 10 + (int)(80.0 / 8) = 20.
            progressCallback.fireProgressFromRecoData(progressFrom + (int) (progressRange * done++ / total));
            handleDecision(page.getQuestion(questionId));
        }
        for (String questionBlockId : page.getQuestionBlockIds()) {
            RecoQuestionBlockData questionBlock = page.getQuestionBlock(questionBlockId);
            done = handleBlockDecisions(questionBlock, progressCallback, progressFrom, progressRange, total, done);
        }
    }

    /**
     * Handles a block's own questions, then recurses into each child block, and returns the
     * advanced counter so numbering continues across blocks instead of restarting.
     */
    private int handleBlockDecisions(RecoQuestionBlockData questionBlock, ProgressListener2 progressCallback, int progressFrom, double progressRange, int total, int done) {
        for (String questionId : questionBlock.getQuestionIds(false)) {
            progressCallback.fireProgressFromRecoData(progressFrom + (int) (progressRange * done++ / total));
            handleDecision(questionBlock.getQuestion(questionId));
        }
        for (String blockId : questionBlock.getChildBlockIds()) {
            done = handleBlockDecisions(questionBlock.getChildBlock(blockId), progressCallback, progressFrom, progressRange, total, done);
        }
        return done;
    }

    /**
     * The correction mode runs last so it sees the states the subclass hooks just set.
     */
    protected void handleDecision(RecoQuestionData recoQuestionData) {
        if (recoQuestionData.hasCheckboxAnswer()) {
            handleCheckboxAnswers(recoQuestionData);
        }
        if (recoQuestionData.hasTextFieldAnswer()) {
            handleTextFieldAnswers(recoQuestionData);
        }
        applyCorrectionMode(recoQuestionData);
    }

    private void applyCorrectionMode(RecoQuestionData recoQuestionData) {
        // Both lists are snapshots taken before any change; the cases below test membership
        // against them, not against the answers' current states.
        List<Integer> correctedAnswerIds = recoQuestionData.getAnswerIdsByCheckboxState(RecoState.CORRECTED);
        List<Integer> markedAnswerIds = recoQuestionData.getAnswerIdsByCheckboxState(RecoState.MARKED);
        if (correctionMode == CorrectionMode.OFF) {
            for (Integer correctedId : correctedAnswerIds) {
                RecoAnswerData corrRecoAnswer = recoQuestionData.getAnswer(correctedId);
                if (corrRecoAnswer.getCheckboxState() == RecoState.CORRECTED) //just in case something was changed meanwhile by user
                    corrRecoAnswer.setCheckboxStateWithoutDate(RecoState.MARKED);
            }
        } else if (correctionMode == CorrectionMode.OFF_WHEN_SINGLESEL_AND_ONE) {
            switch (recoQuestionData.getType()) {
                case SINGLE_SEL_QUESTION:
                    // Needs exactly one CORRECTED and no MARKED answer: corrected [3] with marked
                    // [] turns answer 3 MARKED, while corrected [3, 5] stays as it is.
                    if (correctedAnswerIds.size() == 1) {
                        if (markedAnswerIds.isEmpty()) {
                            RecoAnswerData recoAnswerData = recoQuestionData.getAnswer(correctedAnswerIds.get(0));
                            recoAnswerData.setCheckboxStateWithoutDate(RecoState.MARKED);
                        }
                    }
                    break;
                case K_PRIM:
                    for (int answerId : correctedAnswerIds) {
                        // K_PRIM answers pair as (1, 2), (3, 4) and so on: an even id partners id
                        // - 1, an odd one id + 1. A corrected answer becomes MARKED only when its
                        // partner is neither corrected in the snapshot nor currently MARKED.
                        int partnerId = answerId % 2 == 0 ? answerId - 1 : answerId + 1;
                        if (!correctedAnswerIds.contains(partnerId) && recoQuestionData.getAnswer(partnerId).getCheckboxState() != RecoState.MARKED) {
                            recoQuestionData.getAnswer(answerId).setCheckboxStateWithoutDate(RecoState.MARKED);
                        }
                    }
                    break;
                case NUM_MATRIX_QUESTION:
                case MATRIKEL:
                    int matrixRowCount = recoQuestionData.getMatrixRowCount();
                    // Each row holds answer ids row * 10 through row * 10 + 9, one per digit; rows
                    // 0 through matrixRowCount inclusive are scanned.
                    for (int row = 0; row <= matrixRowCount; row++) {
                        // Keeps the row's only corrected id; a second corrected id or any marked
                        // id resets it to -1 and ends the row. Row 1 with corrected {13} and
                        // nothing marked turns 13 MARKED; adding marked 17 leaves 13 CORRECTED.
                        int lastCorrInRow = -1;
                        for (int col = 0; col < 10; col++) {
                            int answerId = row * 10 + col;
                            if (correctedAnswerIds.contains(answerId)) {
                                if (lastCorrInRow == -1) {
                                    lastCorrInRow = answerId;
                                } else {
                                    lastCorrInRow = -1;
                                    break;
                                }
                            } else if (markedAnswerIds.contains(answerId)) {
                                lastCorrInRow = -1;
                                break;
                            }
                        }
                        if (lastCorrInRow != -1) {
                            recoQuestionData.getAnswer(lastCorrInRow).setCheckboxStateWithoutDate(RecoState.MARKED);
                        }
                    }
                    break;
            }
        }
    }

    protected abstract void handleCheckboxAnswers(RecoQuestionData recoQuestionData);

    protected abstract void handleTextFieldAnswers(RecoQuestionData recoQuestionData);

    public abstract RecoStateDecider copy();

    public RecoCorrectionHandling getCorrectionMode() {
        if (correctionMode == CorrectionMode.OFF) {
            return RecoCorrectionHandling.VAL_CORR_DISABLE;
        } else if (correctionMode == CorrectionMode.OFF_WHEN_SINGLESEL_AND_ONE) {
            return RecoCorrectionHandling.VAL_CORR_NOT_ONE_AND_SINGLESEL;
        }
        return RecoCorrectionHandling.VAL_CORR_ALWAYS;
    }

    /**
     * Values other than the three listed, null included, leave the current mode untouched.
     */
    public void setCorrectionMode(RecoCorrectionHandling correctionMode) {
        if (correctionMode == RecoCorrectionHandling.VAL_CORR_ALWAYS) {
            this.correctionMode = CorrectionMode.ON;
        } else if (correctionMode == RecoCorrectionHandling.VAL_CORR_DISABLE) {
            this.correctionMode = CorrectionMode.OFF;
        } else if (correctionMode == RecoCorrectionHandling.VAL_CORR_NOT_ONE_AND_SINGLESEL) {
            this.correctionMode = CorrectionMode.OFF_WHEN_SINGLESEL_AND_ONE;
        }
    }

    protected abstract void checkCanHandle(RecoPageData page) throws DetailedException;

    public enum CorrectionMode {
        ON, OFF, OFF_WHEN_SINGLESEL_AND_ONE
    }

    /**
     * getDbId stores the constant's name, so renaming ADAPTIVE changes the stored id.
     */
    public enum AvailableDeciders implements DbEnum {
        ADAPTIVE;

        @Override
        public String getDbId() {
            return name();
        }

        @Override
        public String getDisplayName() {
            if (this == AvailableDeciders.ADAPTIVE) {
                return "Adaptive Kreuzerkennung";
            }
            throw new IllegalArgumentException("unknown reco state");
        }

        public String getHelp() {
            return getDisplayName();
        }
    }
}
