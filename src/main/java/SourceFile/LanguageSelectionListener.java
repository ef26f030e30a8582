package SourceFile;

/**
 * Benachrichtigung bei Änderung eines Elements im Sprachauswahl-Panel.
 */
public interface LanguageSelectionListener {
    /**
     * Bei Änderung der Auswahl.
     */
    void selectionChanged();

    /**
     * Bei Änderung der Checkboxen.
     */
    void checkBoxChanged(ListenedCheckBox checkBox);
}
