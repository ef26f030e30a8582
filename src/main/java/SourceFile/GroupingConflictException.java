package SourceFile;

/**
 * Unchecked; carries an HTML message meant to be shown to the user as is.
 */
public class GroupingConflictException extends RuntimeException
{
    /**
     * Konstruiert eine Ausnahme mit einer ausführlichen Fehlerbeschreibung für den Benutzer.
     *
     * @param message ausführliche Fehlerbeschreibung
     */
    public GroupingConflictException(String message)
    {
        super(message);
    }
}
