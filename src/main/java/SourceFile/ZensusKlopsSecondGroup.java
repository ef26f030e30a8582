/*
 * A color style group whose children are a fixed default and hover pair of link sets, read from
 * static fields of an imported style class. It also reports that it has no background by
 * overriding hasBackground to return false.
 */
package SourceFile;

import de.talvano.zensus.configweb.style.WebStylesZensusKlops;

import java.util.List;

public class ZensusKlopsSecondGroup extends ColorStyleGroup {

    public ZensusKlopsSecondGroup(String name, String asciiDefaultLabel, ColorValues textColor,
                                  ColorValues backgroundColor, ColorValues borderColor) {
        super(name, asciiDefaultLabel, textColor, backgroundColor, borderColor);
    }

    @Override
    public List<LinkStyleSet> getChildren() {
        return List.of(WebStylesZensusKlops.defaultLinkContent, WebStylesZensusKlops.hoverLinkContent);
    }

    @Override
    public boolean hasBackground() {
        return false;
    }

}
