/*
 * Builds a group of color settings under one base key: text, background and, unless the border
 * style is WITHOUT_BORDER, border. Each setting's default is chosen through the Initializer mode
 * checks, tried in order, from the first, second or third ColorDefaults argument. The settings are
 * fixed once in an items array in the order text, background, border. getItems, getParams and
 * getParameters all return that array. getAllItems copies it and appends the settings of any
 * children, of which this class has none.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ColorStyleGroup extends ItemCollector {

    private final ColorSetting textColor;
    private final ColorSetting backgroundColor;
    /**
     * Null exactly when the group was built with WITHOUT_BORDER; callers test hasBorder before
     * calling getBorderColor.
     */
    @Nullable
    private final ColorSetting borderColor;
    private final String label;

    private final String key;

    private final Setting2[] items;

    /**
     * Public form that always includes a border color.
     */
    public ColorStyleGroup(@NonNls String baseKey, String label,
            ColorDefaults unizensusColors, ColorDefaults qpColors, ColorDefaults defaultColors) {
        this(baseKey, label, unizensusColors, qpColors, defaultColors, BorderStyle.DEFAULT);
    }

    ColorStyleGroup(@NonNls String baseKey, String label,
            ColorDefaults unizensusColors, ColorDefaults qpColors, ColorDefaults defaultColors,
            BorderStyle borderStyle) {
        this.label = label;
        // The mode is checked each time the provider lambda is invoked, not once here. The
        // suffixes _TEXT, _BG and _BORDER are appended to the base key, so a base FOO gives
        // FOO_TEXT, FOO_BG and FOO_BORDER.
        textColor = createColor(baseKey.concat("_TEXT"), "Textfarbe", (evaluation, language) -> {
            if (Initializer.isUnizensusMode()) {
                return unizensusColors.getText();
            }
            return Initializer.isQuestorPro() ? qpColors.getText() : defaultColors.getText();
        });
        backgroundColor = createColor(baseKey.concat("_BG"), "Hintergrund", (evaluation, language) -> {
            if (Initializer.isUnizensusMode()) {
                return unizensusColors.getBackground();
            }
            return Initializer.isQuestorPro() ? qpColors.getBackground() : defaultColors.getBackground();
        });
        if (borderStyle == BorderStyle.WITHOUT_BORDER) {
            borderColor = null;
        } else {
            borderColor = createColor(baseKey.concat("_BORDER"), "Rahmen", (evaluation, language) -> {
                if (Initializer.isUnizensusMode()) {
                    return unizensusColors.getBorder();
                }
                return Initializer.isQuestorPro() ? qpColors.getBorder() : defaultColors.getBorder();
            });
        }

        // The list follows the border choice: three entries with a border, two without, so a null
        // border never enters items. The default branch throws if a BorderStyle constant gets no
        // list of its own.
        items = switch (borderStyle) {
            case DEFAULT -> new Setting2[]{textColor, backgroundColor, borderColor};
            case WITHOUT_BORDER -> new Setting2[]{textColor, backgroundColor};
            default -> throw new IllegalStateException("unhandled %s: %s - define a list of parameters!"
                    .formatted(BorderStyle.class.getSimpleName(), borderStyle.name()));
        };
        // The group key is only the last segment of the base key, as Setting2.lastSegment derives
        // it; LinkStyleSet builds its keys from it.
        key = Setting2.lastSegment(baseKey);
    }

    public boolean hasBackground() {
        return true;
    }

    public ColorSetting getTextColor() {
        return textColor;
    }

    public boolean hasBorder2() {
        return borderColor != null;
    }

    public ColorSetting getBorderColor() {
        // Throws a NullPointerException whose message names this group's label when the group has
        // no border.
        return Objects.requireNonNull(borderColor, getLabel() + " has no border color - call hasBorder() first!");
    }

    public ColorSetting getBackgroundColor() {
        return backgroundColor;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public List<LinkStyleSet> getChildren() {
        return Collections.emptyList();
    }

    public List<Setting2> getAllItems() {
        // A capacity of 3 fits the group's own items. Children's settings come after them,
        // flattened through each child's getAllItems.
        List<Setting2> list = new ArrayList<>(3);
        Collections.addAll(list, items);
        list.addAll(StreamEx.of(getChildren()).flatMap(style -> style.getAllItems().stream()).toList());
        return list;
    }

    /**
     * @return the colors of the group itself; its links give theirs (WebStylesQuestor lists both)
     */
    public Setting2[] getParams() {
        return getItems();
    }

    public Setting2[] getParameters() {
        return getParams();
    }

    public boolean hasBorder() {
        return hasBorder2();
    }

    @Override
    public Setting2[] getItems() {
        return items;
    }

    @Override
    protected Set<Setting2> getItemsFor(TextStore context) {
        // Contributes no settings for any text context.
        return Set.of();
    }

    @Nullable
    public ColorSetting getOptionalColor() {
        return null;
    }

    @Nullable
    public String getOptionalKey() {
        return null;
    }

    private static ColorSetting createColor(String key, String nameInternal, DefaultValueProvider decorationProvider) {
        // Every color setting gets an empty fourth argument and the accept-all filter, so only the
        // key, name and default provider differ between them.
        return new ColorSetting(key, nameInternal, decorationProvider, "", AcceptAllFilter.INSTANCE);
    }
}
