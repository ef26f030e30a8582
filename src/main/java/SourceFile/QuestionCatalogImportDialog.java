/*
 * Dialog for importing a question catalog from an XML file into the evaluation it holds. getAction
 * prepares the dialog's single QuestionnaireImportTask with the evaluation and the file path. It
 * also gives the task a CatalogImportFinishedListener holding the catalogs the panel shows before
 * the import runs. runImport commits the input and stops if no file is chosen. When a caller
 * passes its own listener, runImport replaces the task's listener with one that chains to it, then
 * queues the task.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog fuer den Import von Fragenkatalogen in die aktuelle Evaluation. 
 */
public class QuestionCatalogImportDialog extends DataDialog<Evaluation> {
    
    private ScanInputFileSetting fileChooser;
    
    QuestionnaireImportTask importAction = new QuestionnaireImportTask();

    QuestionCatalogPanel catalogSource;
    
    public QuestionCatalogImportDialog() {
        super("Fragenkatalog importieren");
    }

    @Override
    public JComponent createContent() {
        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));
        
        fileChooser = new ScanInputFileSetting(FileDialogMode.OPEN_FILE, "xml", "importQuest");
        
        panel.add(GuiFactory.createLabel2("Quelldatei:"));
        panel.add(fileChooser.getInputComponent());
        panel.add(fileChooser.getSecondaryComponent(), new CC().skip(1));
        
        return panel;
    }

    @Override
    public String getActionText() {
        return "Fragenkatalog importieren";
    }

    @Override
    public ActionTask getAction() {
        // value comes from DataDialog and is passed to the task as its questionnaire.
        importAction.setQuestionnaire(value);
        importAction.setFilePath(fileChooser.getSelectedPath());
        // Stays null without a catalog panel; the listener then works with an empty copy.
        List<Survey> catalogs = null;
        if (catalogSource != null) {
            catalogs = catalogSource.getCatalogs();
        }
        // No chained listener here; runImport installs a chained one when a caller supplies it.
        importAction.setFinishedListener(new CatalogImportFinishedListener(this, null, catalogs));

        return importAction;
    }

    @Override
    public String check(Evaluation item) {
        return null;
    }

    @Override
    public String getDetails() {
        return "Fragenkatalog von XML importieren";
    }

    @Override
    public String getName() {
        return "Fragenkatalog importieren";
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

    /**
     * getAction already set a listener; with a non-null finishedListener it is replaced by one
     * that calls finishedListener at its end. The catalogs are read from the panel again for that
     * replacement.
     */
    public void runImport(ActionFinishedListener finishedListener) {
        fileChooser.commitInput();
        if (getErrorMessage() != null) {
            return;
        }
        ActionTask importAction = getAction();
        if (finishedListener != null) {
            List<Survey> keepCatalogsList = null;
            if (catalogSource != null) {
                keepCatalogsList = catalogSource.getCatalogs();
            }
            importAction.setFinishedListener(new CatalogImportFinishedListener(this, finishedListener, keepCatalogsList));
        }
        ActionRunner.enqueueAction(importAction);
    }

    /**
     * The panel supplies the existing catalogs for the name check and receives the selection of
     * the imported catalog.
     */
    public void setCatalogSource(QuestionCatalogPanel catalogSource) {
        this.catalogSource = catalogSource;
    }

}
