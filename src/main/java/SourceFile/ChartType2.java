/*
 * Two chart kinds, each with a database id and a German display name. toString returns the display
 * name, and findByDbId turns a stored id back into a kind.
 */
package SourceFile;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ChartType2 implements Identifiable {
    PIE("pie", "Kreisdiagramm"),
    BARS("bars", "Balkendiagramm");

    private final String dbId;
    private final String displayName;

    ChartType2(String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    @Override
    public @NotNull String getDbId() {
        return dbId;
    }

    @Override
    public @NotNull String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    @Nullable
    public static ChartType2 findByDbId(String dbId) {
        // Matches the given id against each constant's id, so an unknown id, including null, gives
        // null.
        return StreamEx.of(ChartType2.values()).filterBy(ChartType2::getDbId, dbId).findFirst().orElse(null);
    }
}
