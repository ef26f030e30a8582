/*
 * Colour choices for the stack distribution, each with a storage key and a German label. toString
 * returns the label, so a constant prints as its label inside help texts.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum ColorScheme implements Identifiable {

    TRAFFIC_LIGHT("trafficLight", "Rot - Gelb - Grün"),
    DEKANSAUSWAHL("indicator", "Indikatorfarben");

    private final String dbId;
    private final String displayName;

    ColorScheme(String dbId, String displayName) {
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
