/*
 * Verification step that shows a RecoCorrectionPanel for NEED_CORRECTION pages, passes ID_INVALID
 * as its only listed extra stage, and uses a last-problem message.
 */
package SourceFile;

import de.talvano.zensus.paper.decider.DecideForOneQuestionnaire;

import java.util.Collections;

public class LastProblemInspectionView extends VerifyRecoView {

    public LastProblemInspectionView(final ViewRegistry owner) {
        super(owner);
    }

    @Override
    protected RecoPanel createPanel() {
        return new RecoCorrectionPanel(owner, new DataMatrixPageRecognizer(), new DecideForOneQuestionnaire(), new PageLabelProvider(), new QuestionLabelNamer(), null, true, Messages.getString("klausrecovisualinspectionview.last.problem"), ProcessingStage.NEED_CORRECTION, Collections.singletonList(ProcessingStage.ID_INVALID));
    }

    @Override
    public boolean isEnabled() {
        // The step is off whenever a PDF form first participant exists. Otherwise it needs
        // analysed scans and at least one page that needs correction, is ready for upload or is
        // uploaded.
        if (KlausApplication.hasPdfFormFirstParticipant()) {
            return false;
        } else {
            ScanDirectories scanDirectories = Application.getScanDirectories();
            return scanDirectories.isAnalysed()
                    && (scanDirectories.sumCounts(ProcessingStage.NEED_CORRECTION, ProcessingStage.READY_FOR_UPLOAD, ProcessingStage.UPLOADED) > 0);
        }
    }
}
