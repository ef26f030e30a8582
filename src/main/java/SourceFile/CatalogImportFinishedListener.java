/*
 * Runs after a question catalog import finishes. It first resets scores on choice questions of the
 * catalogs that existed before the import, then loads the imported catalog by the task's id. If
 * the catalog's name matches one of those earlier catalogs, it asks for a new name in a dialog
 * whose isCancelable returns false. It then lists any keys the task reports in an HTML notice,
 * dispatches a data change event and selects the new catalog in the catalog panel. Last, it calls
 * the chained listener if one was given.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/** 
 * Schliesst den Import eines Fragenkatalogs ab und aktualisiert die Ansichten. 
 */
class CatalogImportFinishedListener implements ActionFinishedListener {
    
    /**
     * Optional listener called at the very end of actionFinished; it is null when the dialog's
     * getAction builds this listener.
     */
    private ActionFinishedListener nextListener;
    private Collection<Survey> catalogs;
    final QuestionCatalogImportDialog dialog;

    public CatalogImportFinishedListener(
            QuestionCatalogImportDialog questionCatalogImportDialog,
            ActionFinishedListener nextListener, 
            Collection catalogs) {
        dialog = questionCatalogImportDialog;
        this.nextListener = nextListener;
        // Kopie der bisherigen Kataloge anlegen
        this.catalogs = catalogs == null ? new ArrayList<>() : new ArrayList<>(catalogs);
    }

    /**
     * Setzt bei den Auswahlfragen der bisherigen Kataloge die Bewertungen
     * fuer jede nicht leere Alternative zurueck.
     */
    private void clearEmptyEntries() {
        // Only the catalogs captured at construction are touched, not the imported one.
        // resetScores runs once per non-empty alternative, so a question with three filled
        // alternatives is reset three times, while one whose alternatives are all empty keeps its
        // scores.
        for (Survey catalog : catalogs) {
            for (AbstractQuestion question : catalog.getQuestions()) {
                // Questions for which asMultipleChoice returns null are skipped.
                MultipleChoiceQuestion selectSingle = question.asMultipleChoice();
                if (selectSingle != null) {
                    for (String alternative : selectSingle.getAlternatives()) {
                        if (!Stuff.isEmpty(alternative)) {
                            selectSingle.resetScores();
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void actionFinished() {
        clearEmptyEntries();
        // Both arguments are null; the casts select the overload of applyReferences that takes
        // Evaluation parameters.
        dialog.importAction.applyReferences((Evaluation) null, (Evaluation) null);
        // import finished - check name
        FragenkatalogQuestionCatalog importedCatalog = FragenkatalogQuestionCatalog.loadFromDB2(dialog.importAction.getId());
        String name = importedCatalog.getName7();
        boolean nameExists = false;
        for (Survey catalog : catalogs) {
            // Names are matched with Messages.equalsCollated rather than equals, and the loop
            // stops at the first match.
            if (Messages.equalsCollated(catalog.getName(), name)) {
                nameExists = true;
                break;
            }
        }
        if (nameExists) {
            NameInputDialog nameInput = new NonCancellableNameDialog(this, "Neuen Namen wählen", "Es gibt bereits einen Katalog mit diesem Namen.", "Sie können jetzt, falls gewünscht, einen neuen Namen vergeben.", "Neuer Name:", 100);
            // Pre-filled with the clashing name, so confirming without editing keeps it.
            nameInput.setInputText(name);
            nameInput.setVisible(true);
            String inputName = nameInput.getInputText();
            // Only a non-null name is applied and saved; the chosen name is not compared with the
            // earlier catalogs again.
            if (inputName != null) {
                importedCatalog.setName(inputName);
                importedCatalog.save();
            }
        }
        
        // show missing keys / words
        Set<String> keySet = dialog.importAction.getKeys();
        // Each key becomes one item of a single unordered list; a null or empty key set shows no
        // notice.
        if (keySet != null && !keySet.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String key : keySet) {
                builder.append(HtmlTags.wrapListItem(key));
            }
            String htmlContent = HtmlTags.wrapHtml(HtmlTags.wrapUnorderedList(builder.toString()));
            GuiFactory.showTitledDialog("Hinweis zum Import", htmlContent);
        }

        // update views
        DataChangeDispatcher.dispatch(DataChangeEvent.create());
        // Selection is skipped when the dialog has no catalog panel; true is passed as selectId's
        // second argument.
        if (dialog.catalogSource != null) {
            dialog.catalogSource.selectId(dialog.importAction.getId(), true);
        }

        // finish listener
        if (nextListener != null) {
            nextListener.actionFinished();
        }
    }
}
