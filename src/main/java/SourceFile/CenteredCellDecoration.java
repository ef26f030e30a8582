/*
 * Blue-filled badge whose box sits at the bottom-right of the cell bounds, set further in from the
 * right edge when the cell is wider than 30 points.
 */
package SourceFile;

import com.lowagie.text.Rectangle;

/**
 * Decoration box placed at the bottom right of a cell
 */
public class CenteredCellDecoration extends CellBadge {

    public CenteredCellDecoration(String text, FontSpec font) {
        super(text, font);
        fillColor = BLUE;
    }

    @Override
    protected Rectangle layoutBox(Rectangle bounds) {
        float voff;
        if(bounds.getWidth() > 30) {
            voff = 3;
        } else {
            voff = 0;
        }

        // The box is textWidth + 3 wide. For example, with right 100, textWidth 20 and a wide
        // cell, lx = 100 - 5 - 3 - 3 - 20 = 69 and ux = 92.
        float lx = bounds.getRight() - 5 - voff - 3 - textWidth;
        float ly = bounds.getBottom() + 4;
        float ux = bounds.getRight() - 5 - voff;
        float uy = bounds.getBottom() + 4 + textHeight;

        return new Rectangle(lx, ly, ux, uy);
    }
}
