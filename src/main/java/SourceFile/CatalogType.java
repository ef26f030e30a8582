/*
 * Spacing choices for catalogs, each tying a message key for the localized label that toString
 * shows to a CSS class and a CSS padding class.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum CatalogType {
    /**
     * DEFAULT and STANDARD_SPACE share the normal padding class; DEFAULT has an empty CSS class.
     */
    DEFAULT("questspace.default", "", "scaled-block-padding-normal"),
    NO_SPACE("questspace.no", "no-space", "scaled-block-padding-none"),
    STANDARD_SPACE("questspace.standard", "defaultSpace", "scaled-block-padding-normal"),
    LARGE_SPACE("questspace.large", "largeSpace", "scaled-block-padding-big");

    private String labelKey;
    private String cssClass;

    private final String paddingClass;

    CatalogType(@NonNls String labelKey, @NonNls String cssClass, String paddingClass) {
        this.labelKey = labelKey;
        this.cssClass = cssClass;
        this.paddingClass = paddingClass;
    }

    /**
     * Returns the constant name, such as NO_SPACE, not the localized label.
     */
    public String getIdentifier() {
        return super.toString();
    }

    @Override
    public String toString() {
        return Messages.getString(labelKey);
    }
}
