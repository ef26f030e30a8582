package SourceFile;

/**
 * Interface funktionaler Klassen, die bei erfolgreichem Speichern noch Nacharbeiten durchführen müssen.
 */
public interface SaveHook {
    /**
     * Wird nach dem Speichern aufgerufen.
     */
    void executeOnSave();
}
