/*
 * Pairs one language checkbox with the language it stands for, and keeps a visibility flag beside
 * the checkbox's own selected state.
 */
package SourceFile;

import de.talvano.common.Language;

class LanguageRow {
    final ListenedCheckBox checkBox;
    Language language;
    private boolean visible;

    public LanguageRow(ValueChangeListener ret) {
        checkBox = ComponentFactory.createOptionBox(ret);
    }

    public void setLanguage(Language language) {
        checkBox.setText(language.getDisplayName());
        this.language = language;
    }

    public void setSelected(boolean selected) {
        checkBox.setSelected(selected);
    }

    /**
     * A hidden row counts as unchecked even if its box still holds a selection from an earlier
     * item.
     */
    public boolean isChecked() {
        return visible && checkBox.isSelected();
    }

    public void setRowVisible(boolean visible) {
        this.visible = visible;
        checkBox.setVisible(visible);
    }
}
