/*
 * Maps between the stored key and the constant in both directions. getDbId gives the key to store,
 * fromDbId finds the constant by a linear search, and toString yields the label for display.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * Persisted key in value, localized label in displayName; the label is resolved once when the enum
 * class loads.
 */
public enum LayoutMode2 {
    BESIDE("beside", Messages.getString("freetextmarkingplacement.beside")),
    BELOW("below", Messages.getString("freetextmarkingplacement.below"));

    private String value;
    private String displayName;


    LayoutMode2(@NonNls String value, String displayName) {
        this.displayName = displayName;
        this.value = value;
    }

    /**
     * Returns null for an unknown or null value instead of throwing.
     */
    public static LayoutMode2 fromDbId(@NonNls String value) {
        for (LayoutMode2 paperLayoutMode : values()) {
            // Comparing from the constant's side lets a null value simply not match; the match is
            // exact and case-sensitive.
            if (paperLayoutMode.getDbId().equals(value)) {
                return paperLayoutMode;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    private String getDisplayName() {
        return displayName;
    }

    public String getDbId() {
        return value;
    }
}
