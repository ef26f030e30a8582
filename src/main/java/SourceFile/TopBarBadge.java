/*
 * Badge drawn as a yellow bar across the top of a cell.
 */
package SourceFile;

import com.lowagie.text.Rectangle;

public class TopBarBadge extends CellBadge {

    public TopBarBadge(FontSpec font) {
        super(font);
    }

    /**
     * The box runs from 1 point left of the cell's left edge to 3 points short of its right edge.
     * Its height is the font size plus 5, using the configured size rather than the shrunk one.
     */
    @Override
    protected Rectangle layoutBox(Rectangle cellRect) {

        return new Rectangle(
                cellRect.getLeft()-1,
                cellRect.getTop() - font.getSize() - 6,
                cellRect.getRight() - 3,
                cellRect.getTop()-1
                );
    }

}
