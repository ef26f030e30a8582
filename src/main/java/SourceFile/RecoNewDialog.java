/*
 * Dialog that re-runs recognition for the current page of a RecoCorrectionPanel, using options
 * chosen in a CorrectionOptionsPanel. doAction loads the page into the options panel.
 * getErrorMessage checks the options and whether the owner can create directories. getAction
 * clears each question's override and ignore flags, hands the image file, the deciders and the
 * current data to a DecideForOneQuestionnaire, and returns it as the task. When that decider
 * finishes, the owner re-applies its file index, zooms to question 0, and the application
 * refreshes.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.decider.DecideForOneQuestionnaire;

import javax.swing.JComponent;

class RecoNewDialog extends ActionDialog {

    final RecoCorrectionPanel owner;
    private CorrectionOptionsPanel questionPanel;

    /**
     * The caller must set this before doAction or getAction runs, because both use it directly.
     */
    AbstractRecognizedPage page;
    private DecideForOneQuestionnaire decider;

    public RecoNewDialog(RecoCorrectionPanel owner) {
        super(Messages.getString("reco.ti.reconew"));
        this.owner = owner;
        questionPanel = CorrectionOptionsPanel.create(owner.recoFetcher);
        decider = new DecideForOneQuestionnaire();
        questionPanel.setNotifyChanges(false);

        decider.setFinishedListener(() -> {
            // Re-applies the current file index and returns to the first question with question
            // zoom once recognition has finished.
            owner.setFileIndex(owner.fileIndex);
            owner.setQuestionIndex(0, ZoomState.QUEST_ZOOM, true);
            Application.getInstance().refresh();
        });

        build();
    }

    @Override
    public String getActionText() {
        return Messages.getString("reco.ti.reconew");
    }

    @Override
    public String getName() {
        return Messages.getString("reco.ti.reconew");
    }

    @Override
    public ActionTask getAction() {
        // Resets manual overrides and ignored correction reasons for every question id returned
        // with true, so the new run starts from unedited values.
        for (String qId : page.getQuestionIds(true)) {
            RecoQuestionData question = page.getQuestion(qId);
            question.setOverrideValue(null);
            question.setIgnoresNeedsCorrectionReasons(false);
        }

        decider.setImageFile(owner.recoDataProvider.getImageFile());
        decider.setNeedsCorrectionDecider(questionPanel.getCorrectionDecider());
        decider.setRecoStateDecider(questionPanel.getStateDecider());
        decider.setCurData(owner.currentFile, page);
        return decider;
    }

    @Override
    public String getErrorMessage() {
        // An option validation error is reported before the directory check.
        String errorMsg = questionPanel.getValidationError();
        if (errorMsg != null) {
            return errorMsg;
        }
        if (!owner.canCreateDirs()) {
            return Messages.getString("reco.er.could.not.create.dirs");
        }
        return null;
    }

    @Override
    public JComponent createContent() {
        return questionPanel;
    }

    @Override
    public void doAction() {
        questionPanel.setPage(page);
    }

    @Override
    public String getOkText() {
        return Messages.getString("reco.bt.reconew");
    }
}
