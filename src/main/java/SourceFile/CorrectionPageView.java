/*
 * Barcode recognition panel for a correction page that ignores edits. Every answer-setting,
 * enabling, locking, showing and labelling method is overridden with an empty body, so calls from
 * the shared panel code leave the page as it is. The page defaults its filter key to ALL and
 * annotates with corners and mark positions.
 */
package SourceFile;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

class CorrectionPageView extends BarcodeRecoPanel {
    CorrectionPageView(LastProblemDoneView lastProblemDoneView, ViewRegistry owner, ActionListener actionListener, ExportHandler exportHandler, RecoQuestionLabelProvider questionLabelProvider, JComponent filterField, boolean needsQuestionaire, String initialMessage, ProcessingStage stage) {
        super(owner, actionListener, exportHandler, questionLabelProvider, filterField, needsQuestionaire,
                initialMessage, stage);
    }

    /**
     * This and each override down to setLabel has no effect when called.
     */
    @Override
    public void setOtherAnswer(String qid, int pos) {
    }

    @Override
    public void setCheckboxState2(String qid, @Nullable Integer pos, @Nullable Boolean checked) {
    }

    @Override
    public void setRankingCheckbox(String qid, @Nullable Integer pos, @Nullable Boolean checked) {
    }

    @Override
    public void editTextField(String qid) {
    }

    @Override
    public void setCheckbox(String qid, @Nullable Integer pos, boolean checked) {
    }

    @Override
    public void enable() {
    }

    @Override
    public void lock() {
    }

    @Override
    public void show() {
    }

    @Override
    public void setNumberValue(String qid) {
    }

    @Override
    public void setTextValue(String qid) {
    }

    @Override
    public void setWildcard(String qid) {
    }

    @Override
    public void setLabel(@NonNls String s) {
    }

    @Override
    protected String getDefaultFilterKey() {
        return "ALL";
    }

    @Override
    protected AnnotationMode getAnnotationMode() {
        return AnnotationMode.CORNERS_AND_MARK_POS;
    }
}
