package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * Persisted key in value, localized label in displayName; the label is resolved once when the enum
 * class loads.
 */
public enum LayoutMode {
    BESIDE("beside", TextUtils.getString("freetextmarkingplacement.beside")),
    BELOW("below", TextUtils.getString("freetextmarkingplacement.below"));

    private String value;
    private String displayName;


    LayoutMode(@NonNls String value, String displayName) {
        this.displayName = displayName;
        this.value = value;
    }

    /**
     * Returns null for an unknown or null value instead of throwing.
     */
    public static LayoutMode fromValue(@NonNls String value) {
        for (LayoutMode paperLayoutMode : values()) {
            if (paperLayoutMode.getValue().equals(value)) {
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

    public String getValue() {
        return value;
    }
}
