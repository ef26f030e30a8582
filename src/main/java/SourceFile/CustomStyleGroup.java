/*
 * A color style group that also carries a parent color setting and a description, which
 * getOptionalColor and getOptionalKey return. Its link children are not stored in the object. They
 * are looked up in the static linksByGroup map of WebStylesQuestor, which createLink fills during
 * that class's static initialisation.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Farbgruppe mit übergeordneter Farbeinstellung und Beschreibung.
 */
class CustomStyleGroup extends ColorStyleGroup {

    final ColorSetting colorSetting;
    final String description;

    CustomStyleGroup(final String name, final String asciiDefaultLabel,
                     final ColorValues textColor, final ColorValues backgroundColor, final ColorValues borderColor,
                     final BorderStyle borderStyle,
                     final ColorSetting colorSetting, final String description) {
        super(name, asciiDefaultLabel, textColor, backgroundColor, borderColor, borderStyle);
        this.colorSetting = colorSetting;
        this.description = description;
    }

    @Nullable
    @Override
    public ColorSetting getOptionalColor() {
        return colorSetting;
    }

    @Nullable
    @Override
    public String getOptionalKey() {
        return description;
    }

    @Override
    public List<LinkStyleSet> getChildren() {
        // A group with no registered link sets gets an immutable empty list rather than null.
        return WebStylesQuestor.linksByGroup.getOrDefault(this, List.of());
    }

}
