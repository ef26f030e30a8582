/*
 * Lists two ways to treat a refusal on a multiple-choice item: report it as an error, or deselect
 * the other answers and count only the refusal. Each constant pairs an identifier from getDbId
 * with a label from getDisplayName, which toString also returns.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * The MC-Verweigerung setting
 */
public enum McRefuseHandling implements Identifiable {
    HANDLE_AS_ERROR ("error",        "Als Fehler behandeln."),
    IGNORE_ANSWERS  ("ignoreAnswers","Andere Antworten automatisch abwählen, und nur die Verweigerung werten.");

    final String dbId;
    final String displayName;

    private McRefuseHandling(String aDbId, String aDisplayName)
    {
        this.dbId = aDbId;
        this.displayName = aDisplayName;
    }

    @Override
    public @NotNull String getDbId()
    {
        return dbId;
    }
    @Override
    public @NotNull String getDisplayName()
    {
        return displayName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return displayName;
    }
}
