/*
 * Places a text next to or below the question text; each constant has a stable key for storage and
 * a German label that toString returns.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum TextPlacement {
    BESIDE("beside", "Neben dem Fragetext"),
    BELOW("below", "Unter dem Fragetext");

    @NonNls
    private final String key;
    private final String label;

    TextPlacement(@NonNls String key, String label) {
        this.key = key;
        this.label = label;
    }

    /**
     * An unknown or null key falls back to BESIDE.
     */
    public static TextPlacement fromKey(String key) {
        for (TextPlacement value : values()) {
            if (value.key.equals(key)) return value;
        }
        return BESIDE;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return label;
    }
}
