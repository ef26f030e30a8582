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
        // These fields are assigned before the super call, so they already hold their values while
        // the superclass constructor runs.
        this.colorSetting = colorSetting;
        this.description = description;
        super(name, asciiDefaultLabel, textColor, backgroundColor, borderColor, borderStyle);
    }

    @Nullable
    @Override
    public ColorSetting getColorSetting() {
        return colorSetting;
    }

    @Nullable
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<LinkStyleSet> getLinks() {
        // A group without registered links gets an empty immutable list, never null.
        return WebStylesQuestor.linksByGroup.getOrDefault(this, List.of());
    }

}
