package SourceFile;

import de.talvano.common.pdf.OType;

import java.util.HashMap;
import java.util.Map;

/**
 * An element on a page with its index, column, type and bounds; the bounds are given in points and
 * stored in centimetres, the unit of positions on the recognized page.
 */
public class PositionedElement {
    int index;
    int column;
    float left;
    float top;
    float right;
    float bottom;

    OType type;

    Map<String,String> attributes;

    /**
     * Callers pass the bounds in points; each value goes through UnitConverter.convert.
     */
    public PositionedElement(int index, float left, float top, float right, float bottom, int column, OType type) {
        this.index = index;
        this.column = column;
        this.left = UnitConverter.convert(left);
        this.top = UnitConverter.convert(top);
        this.right = UnitConverter.convert(right);
        this.bottom = UnitConverter.convert(bottom);
        this.type = type;
    }

    /**
     * The attribute map is created on first use, so it stays null for elements without attributes.
     */
    public void addAttribute(String key, String value) {
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        attributes.put(key, value);
    }

}
