/*
 * Verification step for NEED_CORRECTION pages that shows a barcode panel whose fixed message
 * points to starting the upload or showing all pages.
 */
package SourceFile;

public class LastProblemUploadReadyView extends VerifyRecoView {

    public LastProblemUploadReadyView(final ViewRegistry owner) {
        super(owner);
    }

    @Override
    protected RecoPanel createPanel() {
        return new BarcodeRecoPanel(owner, null, new PageLabelCache(), new RecoQuestionTitles(), null, true, "Das war das letzte Problem bei den aktuellen Bögen. Sie können nun das Hochladen starten oder mit dem Knopf \"Alle Seiten anzeigen\" die Erkennung weiter prüfen.", ProcessingStage.NEED_CORRECTION);
    }

    @Override
    public boolean isEnabled() {
        ScanDirectories scanDirectories = Application.getScanDirectories();
        // Needs analysed scans, at least one page at correction or later, and no page still in any
        // earlier listed stage. For example, 3 pages ready for upload plus 1 parked page keeps the
        // step disabled.
        return scanDirectories.isAnalysed()
                && (scanDirectories.sumCounts(ProcessingStage.NEED_CORRECTION, ProcessingStage.READY_FOR_UPLOAD, ProcessingStage.UPLOADED) > 0)
            && (scanDirectories.sumCounts(ProcessingStage.ANALYSED, ProcessingStage.PARKED, ProcessingStage.ID_INVALID, ProcessingStage.DIGIT_VERIFICATION, ProcessingStage.CHAR_VERIFICATION, ProcessingStage.CROSSES_VERIFICATION, ProcessingStage.NEED_CLUSTER) == 0);
    }
}
