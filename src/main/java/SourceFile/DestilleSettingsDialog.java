/*
 * Dialog that shows the shared ParamSetEditor's panel and checks the entered Destille export
 * settings before accepting them.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.util.List;

import javax.swing.JComponent;

class DestilleSettingsDialog extends AbstractDialog {
    private final ParamSetEditor settingsPanel;
    private final ProjectContext context;
    private final List<Course> waves;


    public DestilleSettingsDialog(ParamSetEditor settingsPanel, ProjectContext context, List<Course> waves) {
        super("Einstellungen für den Daten-Destille-Datei-Versand", Application.getMainFrame());
        this.settingsPanel = settingsPanel;
        this.context = context;
        this.waves = waves;
    }

    @Override
    public boolean validateInput() {
        final LanguageOverlayStore overlayStore = new LanguageOverlayStore(settingsPanel);
        // The editor lacks the output directory column, so the check sets it to the temp path on
        // an overlay of the editor. It then asks the exporter for the file name. A non-null result
        // is shown as an error and keeps the dialog from accepting.
        DestilleExportSettings.outputDirectory.set(overlayStore, TempFiles.getTempDirPath());
        final String error = DestilleDataExporter.getInstance().getFileName(context, waves, overlayStore);
        if (error != null) {
            // Ungültige Einstellungen erkannt
            GuiFactory.showError(error);
            return false;
        }
        return true;
    }

    @Override
    public JComponent createContent() {
        return settingsPanel.createPanel();
    }

    @Override
    public void onShow() {
        pack();
    }
}
