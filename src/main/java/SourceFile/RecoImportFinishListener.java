/*
 * Recounts the import view's directories and refreshes its buttons before the base class shows its
 * summary dialog.
 */
package SourceFile;

class RecoImportFinishListener extends RecoImportSummary {
    final RecoImportView importView;

    RecoImportFinishListener(RecoImportView importView, ViewRegistry view, RecognitionTask importer) {
        super(view, importer);
        this.importView = importView;
    }

    @Override
    public void actionFinished() 
    {
        importView.onDirChanged();
        super.actionFinished();
    }
}
