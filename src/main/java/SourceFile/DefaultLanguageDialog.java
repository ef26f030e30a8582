/*
 * Edits the parent dialog's defaultLanguages. onShow preselects the current list, and
 * validateInput writes the selection back, refreshes the parent's label and always accepts.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.gui.AbstractDialog;

import javax.swing.JComponent;

class DefaultLanguageDialog extends AbstractDialog {

    private AssignmentPanel2<Language> languageSelector;
    final AbstractEvaluationDialog parent;

    DefaultLanguageDialog(AbstractEvaluationDialog parent) {
        super("Standardsprachen wählen", Application.getMainFrame(), true);
        this.parent = parent;
    }

    @Override
    public boolean validateInput() {
        // The parent's list is replaced, not merged.
        parent.defaultLanguages = languageSelector.getSelectedItems();
        parent.updateLanguagesLabel();
        return true;
    }

    @Override
    public JComponent createContent() {
        languageSelector = AssignmentPanels.createLanguagePanel();
        return languageSelector;
    }

    @Override
    public void onShow() {
        languageSelector.assignItems(parent.defaultLanguages);
    }
}
