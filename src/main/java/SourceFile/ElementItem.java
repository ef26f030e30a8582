/*
 * Two placement choices, each with a stored id for the database and a display name from the
 * message bundle; toString returns the display name so lists show it, and getDefault gives BELOW.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public enum ElementItem implements DbEnum {

    BESIDE("beside", Messages.getString("freetextpaperquestplacement.beside")),
    BELOW("below", Messages.getString("freetextpaperquestplacement.below")),;

    private final String dbId;
    private final String displayName;

    ElementItem(@NonNls String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    public static ElementItem getDefault() {
        return BELOW;
    }

    public static ElementItem fromDbId(@NonNls String dbId) {
        // A null or unknown id yields null, not the default.
        if (dbId == null) {
            return null;
        }
        for (ElementItem value : values()) {
            if (value.getDbId().equals(dbId)) {
                return value;
            }
        }
        return null;
    }

    public String toString() {
        return displayName;
    }

    @NotNull
    public String getDbId() {
        return dbId;
    }

    @NotNull
    public String getDisplayName() {
        return displayName;
    }
}
