/*
 * Two modes, each with a stored value and a German label that toString returns for display;
 * getDefault gives AUTO.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public enum GeoMode {
    AUTO("auto", "Automatisch"),
    CLICK("click", "Auf Knopfdruck");

    private final String value;
    private final String label;

    GeoMode(@NonNls String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Returns null for a null or unmatched value, since equals with null is false.
     */
    @Nullable
    public static GeoMode fromValue(@NonNls String value) {
        for (GeoMode mode : values()) {
            if (mode.getValue().equals(value)) {
                return mode;
            }
        }
        return null;
    }

    public static GeoMode getDefault() {
        return AUTO;
    }
}
