/*
 * A language combo box that records its owner's last concrete language choice in
 * `rememberedLanguage` and prefers it when a default language is selected.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.CancelListener;

import java.util.List;

class LanguageSelectorBox extends OptionalLanguageComboBox {
    final LanguageSelectionPanel owner;

    LanguageSelectorBox(LanguageSelectionPanel owner, ValueChangeListener changeListener, String noSelectionLabel, ActionFinishedListener alfl, CancelListener clistener) {
        super(changeListener, noSelectionLabel, alfl, clistener);
        this.owner = owner;
    }

    @Override
    public void setSelectedItem(Object selectedItem) {
        // Runs before the superclass call, so `selectedItemReminder` still holds the previous
        // selection, which is remembered unless it is null, "all languages" or `OTHER_LANGUAGE`.
        calculateWidth();
        super.setSelectedItem(selectedItem);
    }

    @Override
    protected void selectDefaultLanguage(List<Language> languages) {
        // The remembered language is reused only if the new language list still contains it.
        if (owner.rememberedLanguage != null && languages.contains(owner.rememberedLanguage)) {
            setSelectedItem(owner.rememberedLanguage);
        } else {
            super.selectDefaultLanguage(languages);
        }
    }

    @Override
    public void calculateWidth() {
        if (selectedItemReminder == null || selectedItemReminder.equals(LanguageSelectionPanel.ALL_LANGUAGES_LABEL)
                || selectedItemReminder.equals(OTHER_LANGUAGE)) {
            // keiner
        } else {
            owner.rememberedLanguage = (Language) selectedItemReminder;
        }
    }
}
