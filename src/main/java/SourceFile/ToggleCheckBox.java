/*
 * Pairs a ListenedCheckBox with a LanguageComboBox in a MigPanel, and the language box is visible
 * only when languages are enabled and the box is checked. Both controls report to one
 * ToggleListener. After each report shownLanguage moves to the current choice, so during the
 * callback getFirstLanguage still gives the language shown before the change. applyLanguage sets
 * both controls from an evaluation without any callback.
 */
package SourceFile;

import de.talvano.common.Language;

import net.miginfocom.layout.LC;

/**
 * A check box with a language choice beside it, for texts that are kept either once or once per
 * language: while the box is checked, the language choice shows which language is edited.
 */
public class ToggleCheckBox extends MigPanel {

    private final ListenedCheckBox checkBox;
    private final LanguageComboBox languageBox;
    private final boolean withLanguages;

    /**
     * The language whose texts were shown before the last change, so that the listener can save
     * them before the newly chosen language is shown.
     */
    private Language shownLanguage;

    /**
     * @param listener told of every change of the box or the language
     * @param text the label of the check box
     * @param withLanguages true to show the language choice while the box is checked
     * @param selected whether the box starts checked
     */
    public ToggleCheckBox(ToggleListener listener, String text, boolean withLanguages, boolean selected) {
        super(new LC().insets("0"));
        this.withLanguages = withLanguages;
        checkBox = new ListenedCheckBox(text, null, selected);
        languageBox = new LanguageComboBox();
        // Visibility is updated before the listener runs and shownLanguage after it, so the
        // listener sees the new layout but still gets the old language from getFirstLanguage.
        checkBox.setChangeListener(() -> {
            updateLanguageBox();
            listener.onChanged(checkBox);
            shownLanguage = getSelectedLanguage();
        });
        languageBox.addActionListener(e -> {
            listener.onChanged();
            shownLanguage = getSelectedLanguage();
        });
        // Set before any event can fire, so the first change reports the language the combo box
        // started with.
        shownLanguage = getSelectedLanguage();
        add(checkBox);
        add(languageBox);
        updateLanguageBox();
    }

    public boolean isUnchecked() {
        return !checkBox.isSelected();
    }

    public Language getSelectedLanguage() {
        return languageBox.getSelectedLanguage();
    }

    /**
     * @return the language that was chosen before the last change
     */
    public Language getFirstLanguage() {
        return shownLanguage;
    }

    /**
     * Offers the languages of the evaluation, chooses the one with the given code and sets the
     * box, without telling the listener.
     */
    public void applyLanguage(Evaluation evaluation, String languageCode, boolean checked) {
        // The current firing state is remembered and restored in finally, so an exception from
        // setLanguages doesn't leave the combo box muted.
        boolean fire = languageBox.isFireActionEvents();
        languageBox.setFireActionEvents(false);
        try {
            languageBox.setLanguages(evaluation.getLanguages(), null);
            languageBox.setSelectedItem(Language.getLanguage(languageCode));
        } finally {
            languageBox.setFireActionEvents(fire);
        }
        checkBox.setSelectedSilently(checked);
        // Set here because no listener ran, so the next change is measured against the applied
        // language.
        shownLanguage = getSelectedLanguage();
        // Called directly because the silent setter bypasses the change listener that would
        // otherwise update visibility.
        updateLanguageBox();
    }

    private void updateLanguageBox() {
        languageBox.setVisible(withLanguages && checkBox.isSelected());
    }
}
