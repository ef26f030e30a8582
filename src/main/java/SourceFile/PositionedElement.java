package SourceFile;

import de.talvano.common.pdf.OType;

import java.util.HashMap;
import java.util.Map;

/**
 * An element on a page with its index, column, type and bounds; the bounds are stored in points.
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
     * Callers pass the bounds in the converter's input unit; each value goes through
     * UnitConverter.toPoints.
     */
    public PositionedElement(int index, float left, float top, float right, float bottom, int column, OType type) {
        this.index = index;
        this.column = column;
        this.left = UnitConverter.toPoints(left);
        this.top = UnitConverter.toPoints(top);
        this.right = UnitConverter.toPoints(right);
        this.bottom = UnitConverter.toPoints(bottom);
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
