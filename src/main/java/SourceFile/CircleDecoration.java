/*
 * Square badge box centered on the cell, sized from scaleText read as a diameter in centimetres
 * and grown by a fixed margin on every side; a selected badge gets a red border.
 */
package SourceFile;

import com.lowagie.text.Rectangle;

/**
 * Decoration box centered on the cell
 */
public class CircleDecoration extends CellBadge {

    private final float margin;

    public CircleDecoration(String text, FontSpec font, String size, float margin, boolean selected) {
        super(text, font, size);
        this.margin = margin;
        if (selected) {
            borderColor = RED;
        }
    }

    @Override
    protected Rectangle layoutBox(Rectangle bounds) {
        // scaleText must parse as a float or a NumberFormatException is thrown; half of the
        // converted diameter is the radius.
        float radius = LineSpacingDefaults.cmToPoints(Float.parseFloat(scaleText)) / 2;
        float cx = (bounds.getLeft() + bounds.getRight()) / 2;
        float cy = (bounds.getTop() + bounds.getBottom()) / 2;
        // Each side of the box is 2 * (radius + margin), so radius 10 and margin 2 give a 24 by 24
        // box.
        float lx = cx - radius - margin;
        float ly = cy - radius - margin;
        float ux = cx + radius + margin;
        float uy = cy + radius + margin;
        return new Rectangle(lx, ly, ux, uy);
    }
}
