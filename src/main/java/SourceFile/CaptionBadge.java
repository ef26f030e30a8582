/*
 * Draws a cell badge with two labels: the inherited text box in the bottom-right corner of a PDF
 * table cell, and a caption box in the top-right corner. The superclass cellLayout runs first and
 * sets the font size, textWidth and textHeight, which layoutBox and the caption drawing then
 * reuse.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPCell;

public class CaptionBadge extends CellBadge {

    private final String caption;
    
    public CaptionBadge(String caption, String text, FontSpec font, String scaleText) {
        super(text, font, scaleText);
        this.caption = caption;
    }

    /**
     * The box is right-aligned with a 3-point margin, as wide as the text measured by the
     * superclass, and stands on the cell's bottom edge.
     */
    @Override
    protected Rectangle layoutBox(Rectangle cellRect) {
        return new Rectangle(
                cellRect.getRight() - 3 - textWidth,
                cellRect.getBottom(),
                cellRect.getRight(),
                cellRect.getBottom() + textHeight
                );
    }

    @Override
    public void cellLayout(PdfPCell cell, Rectangle cellRect, PdfContentByte[] canvases) {
        super.cellLayout(cell, cellRect, canvases);

        PdfContentByte pcb = canvases[getPcbIndex()];
        // This local textWidth shadows the field. It is measured with the font size the
        // superclass's shrink loop left on the canvas, so the caption is not shrunk separately.
        float textWidth = pcb.getEffectiveStringWidth(caption, false);
        Rectangle box = new Rectangle(
                cellRect.getRight() - 3 - textWidth,
                cellRect.getTop() - textHeight,
                cellRect.getRight(),
                cellRect.getTop()
                );

        pcb.saveState();

        // semi-transparent fill
        PdfGState gstate = new PdfGState();
        gstate.setFillOpacity(0.7f);
        pcb.setGState(gstate);

        box.setBackgroundColor(fillColor);
        pcb.rectangle(box);

        pcb.restoreState();

        pcb.beginText();

        float x = box.getRight() - 2;
        if(x - textWidth < box.getLeft()) {  // too long for box
            x = box.getRight() + (box.getWidth() - textWidth) / 2;
        }
        
        // The caption baseline sits 2 points above the box bottom, because the box top minus
        // textHeight equals its bottom.
        float y = box.getTop() - textHeight + 2;
        
        pcb.showTextAligned(Element.ALIGN_RIGHT, caption, x, y, 0);
        pcb.endText();
    }
}
