/*
 * Lists the two places, above or below the evaluation, where content can appear. Each place has a
 * stored id and a German display label. toString returns the label, so string conversion of a
 * constant shows its label.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum EvaluationPlacement implements Identifiable {
    BEFORE("before", "Über der Auswertung"),
    AFTER("after", "Unter der Auswertung");

    /**
     * Returned by getDbId, as the Identifiable interface requires.
     */
    private final String dbId;
    private final String displayName;

    EvaluationPlacement(String dbId, String displayName) {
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

    @Override
    public String toString() {
        return getDisplayName();
    }
}
