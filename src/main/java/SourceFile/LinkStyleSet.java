/*
 * Link styling for one color group: a text-decoration setting plus a nested ColorStyleGroup for
 * the link colors. Keys are built from baseKey followed by the group's key. Defaults follow the
 * same Initializer mode order as the color groups, taken from the first, second or third argument.
 * getItems holds the decoration, then the link group's text, background and border settings.
 * getAllItems, getParams and getParameters list only link text, link background and decoration.
 * getBackgroundColor reads from the base group, not the link group.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LinkStyleSet extends ItemCollector {

    private final TextSetting2 decoration;
    private final String title;
    private final ColorStyleGroup baseStyle;
    private final ColorStyleGroup linkStyle;
    private final Setting2[] items;

    public LinkStyleSet(String baseKey, String title, ColorStyleGroup baseStyle,
            ColorDefaults unizensusLinkColors, ColorDefaults qpLinkColors, ColorDefaults defaultLinkColors,
            TextDecoration unizensusDecoration, TextDecoration qpDecoration, TextDecoration defaultDecoration) {
        this.title = title;
        this.baseStyle = baseStyle;

        // No separator is inserted. For example, baseKey LINK with a base group keyed BODY gives
        // LINKBODY_DECORATION and LINKBODY_LINK_TEXT.
        var keyBase = baseKey.concat(baseStyle.getKey());

        decoration = new TextSetting2(keyBase.concat("_DECORATION"), "Dekoration", (evaluation, language) -> {
            if (Initializer.isUnizensusMode()) {
                return unizensusDecoration.getCssValue();
            }
            return Initializer.isQuestorPro() ? qpDecoration.getCssValue() : defaultDecoration.getCssValue();
        }, "", AcceptAllFilter.INSTANCE);
        // Built through the public constructor, so it always has a border color, and getItems
        // includes it.
        linkStyle = new ColorStyleGroup(keyBase.concat("_LINK"), "",
                unizensusLinkColors, qpLinkColors, defaultLinkColors);

        List<Setting2> list = new ArrayList<>();
        list.add(decoration);
        Collections.addAll(list, linkStyle.getItems());
        items = list.toArray(new Setting2[0]);
    }

    public ColorSetting getBackgroundColor() {
        return baseStyle.getBackgroundColor();
    }

    public ColorSetting getLinkTextColor() {
        return linkStyle.getTextColor();
    }

    public ColorSetting getLinkBackgroundColor() {
        return linkStyle.getBackgroundColor();
    }

    public String getTitle() {
        return title;
    }

    public TextSetting2 getDecoration() {
        return decoration;
    }

    public List<Setting2> getAllItems() {
        return List.of(linkStyle.getTextColor(), linkStyle.getBackgroundColor(), decoration);
    }

    /**
     * @return the settings of the link, as {@link #getAllItems()} lists them
     */
    public Setting2[] getParams() {
        return getAllItems().toArray(new Setting2[0]);
    }

    public Setting2[] getParameters() {
        return getParams();
    }

    @Override
    public Setting2[] getItems() {
        return items;
    }

    @Override
    protected Set<Setting2> getItemsFor(TextStore context) {
        return Set.of();
    }
}
