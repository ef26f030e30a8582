/*
 * Lists which ratings a review covers: lecturer ratings only, tutorial group ratings only, or
 * both. Each constant has an id string returned by getDbId and a display name.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum ReviewScope implements Identifiable {
    ONLY_DOZ("onlyDoz", "Nur Lehrendenbewertungen"),
    ONLY_TUT("onlyTut", "Nur Übungsgruppenbewertungen"),
    ALL("all", "Lehrenden- und Übungsgruppenbewertungen");

    private final String dbId;
    private final String displayName;

    ReviewScope(String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    @Override
    @NotNull
    public String getDbId() {
        return dbId;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Lists and labels that render the constant show its display name instead of the constant
     * name.
     */
    @Override
    public String toString() {
        return getDisplayName();
    }



}
