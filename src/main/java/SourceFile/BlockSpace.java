/*
 * Spacing choices for blocks, each pairing a message key for the localized label that toString
 * returns with a CSS margin class; NONE carries an empty class.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum BlockSpace {

    NONE("questspace.no", ""),
    SMALL("questspace.small", "scaled-block-margin-small"),
    STANDARD("questspace.standard", "scaled-block-margin-normal"),
    LARGE("questspace.large", "scaled-block-margin-big");

    private String labelKey;
    private String cssClass;

    BlockSpace(@NonNls String labelKey, @NonNls String cssClass) {
        this.labelKey = labelKey;
        this.cssClass = cssClass;
    }

    /**
     * Gives the constant name, such as SMALL, because super.toString skips the localized override.
     */
    public String getIdentifier() {
        return super.toString();
    }

    @Override
    public String toString() {
        return Messages.getString(labelKey);
    }
}
