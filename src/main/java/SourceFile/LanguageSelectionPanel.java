package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.CancelListener;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Komponente mit Auswahlmöglichkeit der Sprachen für den Versand.
 */
public class LanguageSelectionPanel extends JPanel {
    private static final Logger logger = Logger.getLogger(LanguageSelectionPanel.class.getName());

    /**
     * Compared with equals against combo items, and also used to size the box's minimum width.
     */
    static final String ALL_LANGUAGES_LABEL = Messages.getString("questorpro.languageextension.custom.language.all");

    private final OptionalLanguageComboBox languageBox;
    private final List<LanguageSelectionListener> listeners = new ArrayList<LanguageSelectionListener>();
    private final HashMap<String, ListenedCheckBox> checkBoxes = new HashMap<String, ListenedCheckBox>();
    private final boolean withDefault;
    private final String defaultText;
    /**
     * Zuletzt gemerkte Sprache.
     */
    Language rememberedLanguage;

    private Evaluation evaluation;

    /**
     * Ob Änderungen an die Listener weitergegeben werden.
     */
    private boolean notifying = true;

    /**
     * Erstellt das Panel.
     *
     * @param l            Ein Listener für Änderungen in der Sprachauswahl.
     * @param defaultText  Text der Default-Checkbox.
     * @param withDefault  Ob der Default-Haken gezeigt werden soll oder nicht.
     * @param isForEditing Ob Listener zum Übernehmen und Abbrechen der Sprachauswahl gesetzt werden sollen
     */
    public LanguageSelectionPanel(LanguageSelectionListener l, String defaultText, boolean withDefault, boolean isForEditing) {
        // The panel cannot be created without the i18n feature. The constructor throws instead.
        if (!Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            throw new IllegalStateException("Using language component without active i18n feature.");
        }

        this.defaultText = defaultText;
        this.withDefault = withDefault;
        this.listeners.add(l);

        ActionFinishedListener actionFinishedListener = null;
        CancelListener cancelListener = null;
        if (isForEditing) {
            // These listeners exist only in editing mode. Confirming saves the language list to
            // the evaluation, then tells the first listener.
            actionFinishedListener = () -> {
                saveLanguages();
                l.selectionChanged();
            };
            cancelListener = source -> {
                // Auf die erste Sprache zurücksetzen
                selectLanguage(getLanguages().get(0).getTwoLetterCode());
            };
        }

        languageBox = new LanguageSelectorBox(this, this::notifyListeners, ALL_LANGUAGES_LABEL, actionFinishedListener, cancelListener);

        buildLayout();
    }

    /**
     * Hängt eine Checkbox an.
     *
     * @param name  Ein Eindeutiger Name, um die Wiederauffindbarkeit zu garantieren.
     * @param label Das Label
     * @return Erstellte Checkbox
     */
    public ListenedCheckBox addCheckBox(String name, String label) {
        ListenedCheckBox checkBox = new ListenedCheckBox(label, null);
        checkBox.setName(name);

        // notifying is cleared while the box is rebuilt, so the box's own changes do not send
        // selectionChanged. Only checkBoxChanged is sent at the end.
        checkBox.setChangeListener(() -> {
            if (notifying) {
                notifying = false;
                // With no box checked, the list is rebuilt with the default entry, "all languages"
                // is selected and the box is disabled.
                boolean wasNoBoxSelected = !anyCheckBoxSelected();
                languageBox.calculateWidth();
                // evaluation is set only by initialize. Toggling a checkbox before that throws
                // NullPointerException.
                languageBox.setLanguages(evaluation.getLanguages(), wasNoBoxSelected, 0);
                if (wasNoBoxSelected) {
                    languageBox.setSelectedItem(ALL_LANGUAGES_LABEL);
                }
                languageBox.setEnabled(!wasNoBoxSelected);
                notifying = true;
                notifyCheckBoxChanged(checkBox);
            }
        });

        checkBoxes.put(name, checkBox);

        return checkBox;
    }

    /**
     * Ändert den Status-Enabled einer Checkbox.
     *
     * @param name    Name der Checkbox.
     * @param enabled ob sie enabled ist.
     */
    public void setCheckBoxEnabled(String name, boolean enabled) {
        // An unknown name throws NullPointerException.
        checkBoxes.get(name).setEnabled(enabled);
    }

    protected JComponent buildLayout() {
        // Notifications stay off while the default checkbox is added during construction.
        notifying = false;

        setLayout(new MigLayout(new LC().insets("0")));

        // The width is a rough guess of 13 pixels per character of the label.
        add(languageBox, new CC().minWidth(String.valueOf(ALL_LANGUAGES_LABEL.length() * 13)));

        if (withDefault) {
            add(addCheckBox("default", defaultText));
        }

        notifying = true;
        return this;
    }

    private void notifyListeners() {
        if (!notifying) return;

        if (!listeners.isEmpty()) {
            for (LanguageSelectionListener l : listeners) {
                l.selectionChanged();
            }
        }
    }

    private void notifyCheckBoxChanged(ListenedCheckBox checkBox) {
        if (!notifying) return;

        if (!listeners.isEmpty()) {
            for (LanguageSelectionListener l : listeners) {
                l.checkBoxChanged(checkBox);
            }
        }
    }

    private void saveLanguages() {
        // The stored languages are taken from the box items, without the "all" and "other"
        // entries.
        evaluation.setLanguages(getLanguages());
        evaluation.save();
    }

    /**
     * Aktiviert oder deaktiviert die Checkboxen und die Sprachauswahl.
     *
     * @param enabled ob das Panel enabled ist.
     */
    @Override
    public void setEnabled(boolean enabled) {
        for (ListenedCheckBox checkBox : checkBoxes.values()) {
            checkBox.setEnabled(enabled);
        }

        // Language selection makes sense only when at least one checkbox is checked.
        languageBox.setEnabled(enabled && anyCheckBoxSelected());
    }

    private boolean anyCheckBoxSelected() {
        for (ListenedCheckBox checkBox : checkBoxes.values()) {
            if (checkBox.isSelected()) return true;
        }
        return false;
    }

    /**
     * @param name Name der Checkbox.
     * @return Ob die Checkbox ausgewählt ist.
     */
    public boolean isCheckBoxSelected(String name) {
        return checkBoxes.containsKey(name) && checkBoxes.get(name).isSelected();
    }

    /**
     * @return Die aktuell ausgewählte Sprache. Standard-Sprache, wenn keine einzelne Sprache ausgewählt ist.
     */
    public Language getSelectedLanguage() {
        Object selected = languageBox.getSelectedLanguage2();
        if (selected instanceof Language) {
            return (Language) selected;
        } else {
            return Language.CANONICAL_LANGUAGE;
        }
    }

    /**
     * Liefert eine Sprache.
     * <ul>
     * <li>Ist "Andere Sprache" ausgewählt, wird die gemerkte Sprache zurückgegeben und zurückgesetzt.</li>
     * <li>Ist keine Checkbox ausgewählt und nicht "alle Sprachen", wird die Standardsprache zurückgegeben.</li>
     * <li>Andernfalls wird die gemerkte Sprache zurückgegeben.</li>
     * </ul>
     *
     * @return Eine Sprache oder NULL.
     */
    public Language consumeLanguage() {
        // Wenn "Andere Sprache" ausgewählt
        if (isOtherLanguageSelected()) {
            Language lang = rememberedLanguage;
            rememberedLanguage = null;
            return lang;
        }

        // Wenn keine Checkbox ausgewählt und nicht alle Sprachen ausgewählt
        if (isNoCheckBoxSelected() && !isNoLanguageSelected()) {
            return Language.CANONICAL_LANGUAGE;
        }

        // Gemerkte Auswahl oder NULL
        return rememberedLanguage;
    }

    public OptionalLanguageComboBox getLanguageBox() {
        return languageBox;
    }

    public boolean isNoLanguageSelected() {
        Object selectedLanguage = languageBox.getSelectedItem();
        return selectedLanguage == null || selectedLanguage.equals(LanguageSelectionPanel.ALL_LANGUAGES_LABEL);
    }

    /**
     * @return true, wenn eine einzelne Sprache statt "alle Sprachen" ausgewählt ist.
     */
    public boolean isLanguageSpecific() {
        return !isNoLanguageSelected();
    }

    /**
     * @return true, wenn die Auswahlbox höchstens eine Sprache anbietet.
     */
    public boolean isSingleLanguage() {
        return getLanguages().size() <= 1;
    }

    /**
     * @return true, wenn "Andere Sprache" ausgewählt ist.
     */
    public boolean isOtherLanguageSelected() {
        Object selectedLanguage = languageBox.getSelectedItem();
        return OptionalLanguageComboBox.OTHER_LANGUAGE.equals(selectedLanguage);
    }

    /**
     * @return ob keine Checkbox ausgewählt ist.
     */
    public boolean isNoCheckBoxSelected() {
        return !anyCheckBoxSelected();
    }

    private void deselectAll() {
        for (ListenedCheckBox cb : checkBoxes.values()) {
            cb.setSelected(false);
        }
        languageBox.setEnabled(false);
    }

    /**
     * Setzt die verfügbaren Sprachen.
     *
     * @param e                    Evaluation
     * @param language             Geladene Sprache
     * @param withDefaultSelection Ob alle Checkboxen ausgewählt werden sollen
     */
    public final void initialize(Evaluation e, String language, boolean withDefaultSelection) {
        notifying = false;
        this.evaluation = e;
        // When there is no default selection, the list is built with the default entry and
        // everything is deselected.
        languageBox.setLanguages(this.evaluation.getLanguages(), !withDefaultSelection, 0);

        if (!withDefaultSelection) {
            deselectAll();
        } else {
            for (ListenedCheckBox box : checkBoxes.values()) {
                box.setSelected(true);
            }
            selectLanguage(language);
        }
        notifying = true;
    }

    /**
     * Setzt die verfügbaren Eingabe-Sprachen.
     *
     * @param e                     Evaluation
     * @param selectedLanguage      Ausgewählte Sprache
     * @param selectedDownloadFiles Namen der auszuwählenden Checkboxen
     */
    public final void initialize(Evaluation e, String selectedLanguage, List<String> selectedDownloadFiles) {
        notifying = false;
        this.evaluation = e;
        // A null or empty list means no checkbox is checked and "all languages" is available.
        boolean withDefault = (selectedDownloadFiles == null || selectedDownloadFiles.isEmpty());
        languageBox.setLanguages(this.evaluation.getLanguages(), withDefault, 0);

        if (withDefault) {
            deselectAll();
        } else {
            for (String checkBoxName : checkBoxes.keySet()) {
                if (selectedDownloadFiles.contains(checkBoxName)) {
                    checkBoxes.get(checkBoxName).setSelected(true);
                } else {
                    checkBoxes.get(checkBoxName).setSelected(false);
                }
            }
            selectLanguage(selectedLanguage);
        }
        notifying = true;
    }

    private void selectLanguage(String language) {
        // A two-letter code is resolved to a Language. Any other string is selected as is. A null
        // language throws NullPointerException.
        if (language.equals(ALL_LANGUAGES_LABEL)) {
            languageBox.setSelectedItem(ALL_LANGUAGES_LABEL);
        } else if (language.length() == 2) {
            languageBox.setSelectedItem(Language.getLanguage(language));
        } else {
            languageBox.setSelectedItem(language);
        }
    }

    /**
     * Liefert alle Sprachen der Auswahlbox.
     *
     * @return Liste von Sprachen.
     */
    public List<Language> getLanguages() {
        List<Language> languages = new ArrayList<Language>();
        for (int i = 0; i < languageBox.getModel().getSize(); i++) {
            Object o = languageBox.getModel().getElementAt(i);
            // Skips the pseudo entries, so every other item must be a Language or the cast fails.
            if (o.equals(ALL_LANGUAGES_LABEL) || o.equals(OptionalLanguageComboBox.OTHER_LANGUAGE)) {
                continue;
            }
            languages.add((Language) o);
        }
        return languages;
    }
}
