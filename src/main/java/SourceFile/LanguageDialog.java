/*
 * Dialog for choosing the project's languages. createContent builds the assignment panel and
 * stores it in languages, which getErrorMessage, getAction and doAction all read, so it must run
 * before them. An empty selection produces an error message. The action is a SetLanguagesTask
 * carrying the selection.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

class LanguageDialog extends ActionDialog {

    private AssignmentPanel2<Language> languages;

    public LanguageDialog() {
        super("");
        setTitle(getActionText());
    }

    @Override
    public String getActionText() {
        return "Sprachen wählen";
    }

    @Override
    public JComponent createContent() {
        languages = AssignmentPanels.createLanguagePanel();
        return languages;
    }

    @Override
    public @Nullable String getErrorMessage() {
        // A non-null message reports that no language is chosen; with at least one selected the
        // dialog gets null.
        if (languages.getSelectedItems().isEmpty()) {
            return Messages.getString("questorpro.mainscreen.editlangsdialog.er.nolanguage", new Object[0]);
        }
        return null;
    }

    @Override
    public ActionTask getAction() {
        SetLanguagesTask task = new SetLanguagesTask();
        // The task copies the selected items into its own list at this point.
        task.setLanguages(languages.getSelectedItems());
        return task;
    }

    @Override
    public String getName() {
        return getActionText();
    }

    @Override
    public void doAction() {
        // Writes the panel's assignment to the current project of the database.
        languages.assignItems(Application.getDatabase().getCurrentProject());
    }

}
