/*
 * A color style group whose link children are a fixed pair of link sets, a default and a hover
 * one. They are read from static fields of an imported style class on every call rather than from
 * a registry.
 */
package SourceFile;

import de.talvano.zensus.configweb.style.WebStylesZensusKlops;

import java.util.List;

public class ZensusKlopsFirstGroup extends ColorStyleGroup {

    public ZensusKlopsFirstGroup(String name, String asciiDefaultLabel, ColorValues textColor,
                                 ColorValues backgroundColor, ColorValues borderColor) {
        super(name, asciiDefaultLabel, textColor, backgroundColor, borderColor);
    }

    @Override
    public List<LinkStyleSet> getChildren() {
        return List.of(WebStylesZensusKlops.defaultLinkHeader, WebStylesZensusKlops.hoverLinkHeader);
    }

}
