/*
 * Upload step whose content offers an optional text-answers checkbox with a help button, an upload
 * button and a status label. The button's UploadClickListener enqueues a StartUploadTask, which
 * reads textAnswersBox and calls createUploadTask here to get the finish listener. When the upload
 * finishes, the score cache is cleared and a SaveProgressTask is queued, whose completion
 * refreshes the owner. refresh restores the checkbox from Settings and reload stores it back,
 * while updateStatus decides whether uploading is allowed. createContent must run before refresh,
 * reload or updateStatus.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.model.Frage;

import java.awt.Dimension;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public class UploadView extends HelpTextItem {
    /**
     * Also used by SaveProgressTask to log write failures.
     */
    static final Logger LOGGER = Logger.getLogger(UploadView.class.getName());
    private JButton textAnswersButton;
    /**
     * Package-visible because StartUploadTask reads its selection through the click listener's
     * view.
     */
    ListenedCheckBox textAnswersBox;
    private IconButton startUploadButton;
    private JLabel statusLabel;

    public UploadView(final ViewRegistry owner) {
        super(owner);
    }

    @Override
    public String getFinishError() {
        return Messages.getString("recouploadview.cattitle");
    }

    @Override
    public String getTitleKey() {
        return isShowErrorDialog();
    }

    @Override
    public String getIconName() {
        return "reco_upload";
    }
    
    @Override
    public String getAction() {
        return null;
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("recouploadview.ti");
    }

    @Override
    protected JComponent createContent() {
        textAnswersBox = ComponentFactory.createOptionBox(Messages.getString("klausreco.ti.upload.freetextscans"));
        textAnswersButton = ComponentFactory.createButton(Messages.getString("klausreco.ti.upload.freetextscans"), Messages.getString("klausreco.he.textanswers"));
        statusLabel = new JLabel();
        startUploadButton = createUploadButton();

        MigPanel uploadPanel = new MigPanel(new LC().wrapAfter(1), new AC().grow().align("center"));
        uploadPanel.setBackground(Application.getConfig().getBackgroundColor());
        uploadPanel.add(ComponentFactory.createLabel(Messages.getString("recouploadview.la.start.upload"), UiConstants.TITLE_BOLD_FONT));
        // Overrides returning false get no checkbox row. split(2) puts the box and its help button
        // in one cell.
        if (isTextAnswersEnabled()) {
            uploadPanel.add(textAnswersBox, new CC().split(2));
            uploadPanel.add(textAnswersButton);
        }
        uploadPanel.add(startUploadButton);
        uploadPanel.add(statusLabel);
        return uploadPanel;
    }

    protected boolean isTextAnswersEnabled() {
        return true;
    }

    @NotNull
    protected IconButton createUploadButton() {
        IconButton uploadButton = ComponentFactory.createButton2(
                Messages.getString("klausreco.bt.upload"),
                IconLoader.loadIconSized("start_transmitting_normal", new Dimension(40, 28)));
        uploadButton.addActionListener(new UploadClickListener(this));
        return uploadButton;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (isTextAnswersEnabled()) {
            // Every refresh resets the box from the stored setting, so a tick survives only if
            // reload saved it earlier.
            textAnswersBox.setSelected(Settings.getBoolean("upload.textanswers"));
        }    
        updateStatus();
        // The box and button are shown only if at least one active question is free text; the loop
        // stops at the first one found.
        if (isTextAnswersEnabled()) {
            boolean hasText = false;
            for (Frage frage : KlausApplication.getActiveQuestions()) {
                if (frage.isFreetext()) {
                    hasText = true;
                    break;
                }
            }
            textAnswersBox.setVisible(hasText);
            textAnswersButton.setVisible(hasText);
        }
    }

    @Override
    public void reload() {
        // Runs even when text answers are disabled, which works because createContent always
        // builds textAnswersBox.
        Settings.setBoolean("upload.textanswers", textAnswersBox.isSelected());
    }

    @Override
    public String[] getLines() {
        return new String[] { Messages.getString("recouploadview.uploadable", countReadyForUpload()) };
    }

    private int countReadyForUpload() {
        ScanDirectories scanDirectories = Application.getScanDirectories();
        return scanDirectories.getCount(ProcessingStage.READY_FOR_UPLOAD);
    }

    void updateStatus() {
        ScanDirectories scanDirectories = Application.getScanDirectories();
        int nextUploadCount = scanDirectories.getCount(ProcessingStage.READY_FOR_UPLOAD);
        // Checks run in order: pending cross verification blocks first, then the demo limit, and
        // otherwise only the count of ready pages matters. For example, 4 ready pages enable the
        // button with no tooltip, while 0 ready pages disable it with the nothing-to-upload
        // tooltip.
        if (scanDirectories.getCount(ProcessingStage.CROSSES_VERIFICATION) != 0) {
            statusLabel.setText(HtmlTags.formatText(HtmlTags.wrapBold(Messages.getString("klausreco.er.nouplaod.need.crosses.verify"))));
            startUploadButton.setEnabled(false);
            startUploadButton.setToolTipText(Messages.getString("klausreco.er.nouplaod.need.crosses.verify"));
        } else if (AssessmentUploadTask.isDemoLimitReached()) {
            statusLabel.setText(Messages.getString("reco.in.demo.notice"));
            startUploadButton.setEnabled(false);
            startUploadButton.setToolTipText(Messages.getString("reco.in.demo.notice"));
        } else {
            statusLabel.setText("");
            startUploadButton.setEnabled(nextUploadCount != 0);
            startUploadButton.setToolTipText(nextUploadCount == 0 ? Messages.getString("reco.nothing.to.upload") : null);
        }
    }

    @NotNull
    ActionFinishedListener createUploadTask(AssessmentUploadTask uploadTask) {
        // Runs after the upload: it clears the score cache, then queues a save of the upload
        // task's progress. The owner's refresh3 runs only once that save has finished.
        return () -> {
            ScoreCache.clearCache();
            ActionTask saveAction = new SaveProgressTask(uploadTask);
            saveAction.setFinishedListener(owner::refresh3);
            ActionRunner.enqueueAction(saveAction);
        };
    }

    @Override
    public boolean isEnabled() {
        // The step is off whenever a PDF form first participant exists. Otherwise it needs
        // analysed scans and at least one page ready for upload or already uploaded.
        if (KlausApplication.hasPdfFormFirstParticipant()) {
            return false;
        } else {
            ScanDirectories scanDirectories = Application.getScanDirectories();
            return scanDirectories.isAnalysed()
                    && (scanDirectories.sumCounts(ProcessingStage.READY_FOR_UPLOAD, ProcessingStage.UPLOADED) > 0);
        }

    }
}
