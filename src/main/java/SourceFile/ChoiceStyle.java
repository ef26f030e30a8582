/*
 * Each constant pairs a stored id with a label that is looked up once, when the enum is loaded.
 * fromDbId maps stored ids back to constants, and toString makes UI lists show the label.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Placement of a free-text answer area on the paper questionnaire: beside or below the question.
 * dbId is the stored form and displayName the localized label; toString yields the label for UI
 * lists. The same placement as {@link ElementItem}, under the name that the questions, catalogs
 * and settings use.
 */
public enum ChoiceStyle implements DbEnum {

    BESIDE("beside", Messages.getString("freetextpaperquestplacement.beside")),
    BELOW("below", Messages.getString("freetextpaperquestplacement.below"));

    private final String dbId;
    private final String displayName;

    ChoiceStyle(@NonNls String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    public static ChoiceStyle getDefault() {
        // Both getDefault and defaultStyle answer BELOW, so a change here changes both.
        return BELOW;
    }

    /**
     * The preset that a combo box offers as its default choice.
     */
    public static ChoiceStyle defaultStyle() {
        return getDefault();
    }

    /**
     * Null or unmatched ids give null, so callers must fall back themselves, e.g. to getDefault().
     */
    public static ChoiceStyle fromDbId(@NonNls String dbId) {
        if (dbId == null) {
            return null;
        }
        for (ChoiceStyle value : values()) {
            // The match is exact and case-sensitive: "below" gives BELOW, while "Below" gives
            // null.
            if (value.getDbId().equals(dbId)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Lists and combo boxes render an enum through toString, so they show the label rather than
     * the id or the constant name.
     */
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
