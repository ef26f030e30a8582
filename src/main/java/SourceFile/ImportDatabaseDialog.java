/*
 * Dialog that lets the user pick a database export file and turns the choice into an
 * ImportDatabaseTask.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import java.io.IOException;

import javax.swing.JComponent;

public class ImportDatabaseDialog extends ActionDialog {

    private ScanInputFileSetting fileChooser;

    public ImportDatabaseDialog() {
        super("Datenbank aus Datei laden");
    }

    @Override
    public synchronized JComponent createContent() {
        ScrollablePanel contentPanel = new ScrollablePanel();

        // An open-file chooser; its label and button are the whole dialog content.
        fileChooser = new ScanInputFileSetting(FileDialogMode.OPEN_FILE, "hsql", "import.fach");
        contentPanel.add(fileChooser.getLabel());
        contentPanel.add(fileChooser.getChooseButton());

        return contentPanel;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        ImportDatabaseTask importDatabaseTask;
		try {
			importDatabaseTask = new ImportDatabaseTask(fileChooser.getSelectedFile());
        } catch (IOException e) {
            GuiFactory.showErrorDialog("Konnte temporären Ordner nicht anlegen. Breche ab. " + e.getLocalizedMessage());
            return null;
        }
        return importDatabaseTask;
    }

    @Override
    public String getName() {
        return "aus Datei laden";
    }

    @Override
    public String getActionText() {
        return "Datenbank aus Datei laden";
    }

    @Override
    public void doAction() {

    }
}
