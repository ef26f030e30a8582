/*
 * Export entry for the error log. It asks the user for a zip file to save to and hands that path
 * to the internal error export through a LanguageOverlayStore made from the report context.
 */
package SourceFile;

import java.util.List;

class ErrorLogExportAction
extends AutoShowFormDialog<InternalErrorEntry> {
    public ErrorLogExportAction() {
        super(InternalErrorExportAction.getInstance());
    }

    @Override
    protected TextStore resolveTarget(TextStore reportContext, List<InternalErrorEntry> list) {
        ScanInputFileSetting scanInputFileSetting = new ScanInputFileSetting(FileDialogMode.SAVE_FILE, "zip", "internalerrors", "internalerrors");
        scanInputFileSetting.runSelection();
        // Cancelling the dialog shows a message and returns null instead of a target.
        if (scanInputFileSetting.getSelectedFile() == null) {
            SwingHelpers.showErrorMessage("Dateiauswahl abgebrochen.");
            return null;
        }
        // The chosen path is written to a new store built from reportContext, and that store is
        // returned as the target.
        LanguageOverlayStore languageOverlayStore = new LanguageOverlayStore(reportContext);
        InternalErrorExportSettings.OUTPUT_FILEPATH.setValue(languageOverlayStore, scanInputFileSetting.getSelectedPath());
        return languageOverlayStore;
    }
}
