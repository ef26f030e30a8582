/*
 * Export dialog for the Destille exporter that asks for a save file first when needed.
 * resolveTarget shows a file chooser when a single course is selected or the merge mode is one
 * file. It stores the chosen path in a new overlay store over the target settings and returns that
 * store. Otherwise it returns the settings unchanged, and cancelling the chooser returns null.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class ExportFileHandler extends FormDialog<Course>
{
    public ExportFileHandler()
    {
        super(DestilleDataExporter.getInstance());
    }

    @Nullable
    @Override
    protected TextStore resolveTarget(TextStore targetStore, List<Course> courses)
    {
        boolean oneSurvey = DestilleDataExporter.isSingleSelection(courses);
        if (oneSurvey || DestilleExportSettings.mergeMode.get(targetStore) == ExportFileMode.ONE_FILE)
        {
            ScanInputFileSetting fileChooser = new ScanInputFileSetting(FileDialogMode.SAVE_FILE, "destil", "qp.export.destille.file");
            // With one course its getName15 value is the default file name; merged courses get a
            // fixed default.
            fileChooser.setDefaultName(oneSurvey ? ((Course) ((List) courses).get(0)).getName15() : "Daten-Destille");
            fileChooser.showDialog();
            if (fileChooser.getSelectedFile() == null)
            {
                SwingHelpers.showErrorMessage("Dateiauswahl abgebrochen.");
                return null;
            }
            // The path is set on the new overlay store, not on targetStore directly.
            LanguageOverlayStore store = new LanguageOverlayStore(targetStore);
            DestilleExportSettings.filePath.set(store, fileChooser.getSelectedPath());
            return store;
        }
        return targetStore;
    }
}
