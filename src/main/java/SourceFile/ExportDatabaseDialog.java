/*
 * Dialog that asks for a target file and then writes the whole database into it as a zipped file
 * database. createContent builds the info label and the file chooser, doAction fills the label and
 * a default file name, and getAction hands the selected file to an ExportDatabaseTask.
 * createContent must run before doAction and getAction, because both use the fields it sets.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

public class ExportDatabaseDialog extends ActionDialog {

    private ScanInputFileSetting fileChooser;
    private JLabel infoLabel;

    public ExportDatabaseDialog() {
        super("Datenbank in Datei schreiben");
    }

    @Override
    public synchronized JComponent createContent() {
        ScrollablePanel result = new ScrollablePanel();
        fileChooser = new ScanInputFileSetting(FileDialogMode.SAVE_FILE, "hsql",  "export.fach");
        infoLabel = GuiFactory.createLabel();
        result.add(infoLabel, new CC().wrap());
        result.add(fileChooser.getLabel());
        result.add(fileChooser.getChooseButton());
        return result;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        ExportDatabaseTask exportDatabaseTask = null;
        try {
            exportDatabaseTask = new ExportDatabaseTask(fileChooser.getSelectedFile());
        }
        catch (IOException ioexc) {
            GuiFactory.showErrorDialog("Konnte Export nicht initialisieren, Grund: " + ioexc.getLocalizedMessage());
        }
        // Null when the task could not be created; the error has already been shown to the user.
        return exportDatabaseTask;
    }

    @Override
    public String getName() {
        return "in Datei schreiben";
    }

    @Override
    public String getActionText() {
        return "Teilbereich in Datei schreiben";
    }

    @Override
    public void doAction() {
        infoLabel.setText("Schreibe die Datenbank in eine Datei");
        fileChooser.setFileName("Datenbank");
    }
}
