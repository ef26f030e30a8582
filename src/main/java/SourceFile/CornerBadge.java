/*
 * Badge placed in the bottom-right corner of a cell, filled blue instead of yellow when requested.
 */
package SourceFile;

import com.lowagie.text.Rectangle;

import de.talvano.common.Stuff;

public class CornerBadge extends CellBadge {

    public CornerBadge(String caption, FontSpec font, String scaleText, boolean isBlue) {
        super(caption, font, scaleText);
        if(isBlue)
            this.fillColor = BLUE;
    }

    @Override
    protected Rectangle layoutBox(Rectangle cellRect) {
        
        // Text that Stuff.isEmpty reports as empty gets a zero-sized box at the origin. Otherwise
        // the box is right-aligned with a 3-point margin on the cell's bottom edge.
        if(Stuff.isEmpty(text)) 
            return new Rectangle(0,0,0,0);

        return new Rectangle(
                cellRect.getRight() - 3 - textWidth,
                cellRect.getBottom(),
                cellRect.getRight(),
                cellRect.getBottom() + textHeight
                );
    }
    
}
