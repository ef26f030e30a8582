/*
 * Dialog for choosing a PQS file and running the paper settings import task. The
 * PaperSettingsImportTask is created with the dialog and reused by each getAction call, which sets
 * its file path and a fresh finished listener. That listener later reads the task's results and
 * the target list back from this dialog. runImport commits the file input, stops if no path is
 * chosen, and queues the task.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog fuer den Import von Papierfragebogeneinstellungen in die aktuelle 
 * Auswahlliste. 
 */
public class PaperQuestionnaireImportDialog extends ActionDialog {
    
    private ScanInputFileSetting fileChooser;
    
    PaperSettingsImportTask importAction = new PaperSettingsImportTask();

    PaperSettingListController targetList;
    
    public PaperQuestionnaireImportDialog() {
        super("Papierfragebogeneinstellungen importieren");
        build();
    }

    @Override
    public JComponent createContent() {
        // Two columns, labels right-aligned and fields left-aligned; the secondary component skips
        // the label column so it sits under the input.
        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));
        
        // fileChooser is assigned only here, so getErrorMessage, getAction and runImport depend on
        // the content having been built.
        fileChooser = new ScanInputFileSetting(FileDialogMode.OPEN_FILE, "pqs", "importQuest");
        
        panel.add(GuiFactory.createLabel2("Quelldatei:"));
        panel.add(fileChooser.getInputComponent());
        panel.add(fileChooser.getSecondaryComponent(), new CC().skip(1));
        
        return panel;
    }

    @Override
    public String getActionText() {
        return "Papierfragebogeneinstellungen importieren";
    }

    @Override
    public ActionTask getAction() {
        // Each call overwrites the path and listener on the same task instance.
        importAction.setFilePath(fileChooser.getSelectedPath());
        importAction.setFinishedListener(new PaperImportFinishedListener(this));

        return importAction;
    }

    @Override
    public String getDetails() {
        return "Papierfragebogeneinstellungen aus PQS-Datei importieren";
    }

    @Override
    public String getName() {
        return "Papierfragebogeneinstellungen importieren";
    }

    @Override
    public String getErrorMessage() {
        if (fileChooser.getSelectedPath() == null) {
            return "Bitte wählen Sie eine gültige Datei.";
        }
        return null;
    }

    @Override
    public void doAction() {
    }

    public void runImport() {
        // Input is committed before validation, so getSelectedPath reflects what was entered.
        fileChooser.commitInput();
        if (getErrorMessage() != null) {
            return;
        }
        ActionRunner.enqueueAction(getAction());
    }

    /**
     * Must be set before an import finishes, because PaperImportFinishedListener dereferences
     * targetList.
     */
    public void setTargetList(PaperSettingListController targetList) {
        this.targetList = targetList;
    }

}
