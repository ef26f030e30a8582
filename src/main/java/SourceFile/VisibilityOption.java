/*
 * Lists three visibility choices, each with an identifier kept in the database and a German label
 * for display.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum VisibilityOption implements Identifiable {

    ALWAYS("always", "Immer"), NEVER("never", "Nie"), WHEN_AVAILABLE("available", "Wenn verfügbar");

    private final String dbId, displayName;

    VisibilityOption(String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    @NotNull
    @Override
    public String getDbId() {
        return dbId;
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the label, so the UI shows "Immer", "Nie" or "Wenn verfügbar" rather than the
     * constant names.
     */
    @Override
    public String toString() {
        return getDisplayName();
    }
}
