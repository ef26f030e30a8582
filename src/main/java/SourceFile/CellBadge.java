/*
 * Base for semi-transparent labels drawn over PDF table cells as a cell event. cellLayout picks a
 * font size that fits the cell width and stores the resulting textWidth and textHeight in fields.
 * It then asks the subclass's layoutBox for the rectangle, fills it at 70% opacity, optionally
 * outlines it, and writes the text right-aligned inside it. Subclasses can change fillColor,
 * borderColor and the target canvas through getPcbIndex.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPCellEvent;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;

public abstract class CellBadge implements PdfPCellEvent {

    public static final Color YELLOW = new Color(255, 255, 0);
    public static final Color BLUE = new Color(51, 187, 255);
    public static final Color PURPLE = new Color(153, 51, 204);
    public static final Color GREEN = new Color(0, 200, 100);
    public static final Color RED = Color.red;
    
    protected final FontSpec font;
    protected final String text;
    protected final String scaleText;
    
    protected float textHeight = 0;
    protected float textWidth = 0;
    /**
     * Yellow by default; subclasses may replace it before layout.
     */
    protected Color fillColor = YELLOW;
    /**
     * When set, the border is stroked and the width available for text shrinks by 2 more points.
     */
    protected Color borderColor = null;

    public CellBadge(FontSpec font) {
        this(null, font, null);
    }
    
    public CellBadge(String text, FontSpec font) {
        this(text, font, null);
    }

    /**
     * A null text becomes empty and a null scaleText becomes "0.25"; scaleText is only stored
     * here.
     */
    public CellBadge(String text, FontSpec font, String scaleText) {
        this.text = text == null ? "" : text;
        this.font = font;
        this.scaleText = scaleText == null ? "0.25" : scaleText;
    }

    /**
     * Called after textWidth and textHeight have been set for the current cell, so implementations
     * can size the box from them.
     */
    protected abstract Rectangle layoutBox(Rectangle cellRect);

    protected int getPcbIndex() {
        return PdfPTable.BASECANVAS;
    }

    public void cellLayout(PdfPCell cell, Rectangle cellRect,
            PdfContentByte[] canvases) {
        PdfContentByte pcb = canvases[getPcbIndex()];

        // Leaves 2 points of padding on each side. For example, a 50-point cell allows 46 points
        // of text, or 44 with a border.
        float maxTextWidth = cellRect.getWidth() - 4;
        if (borderColor != null) {
            maxTextWidth -= 2;
        }

        // Starting half a point above the font size lets the first pass of the loop use the font's
        // own size.
        float fontSize = font.getSize() + 0.5f;
        
        // shrink the font in half-point steps until the text fits (minimum size 6)
        do {
            // The condition is tested after each step, so a size of 6 that is still too wide
            // allows one more step, to 5.5.
            fontSize -= 0.5f;
            // Failures when setting the font are swallowed, so the width is then measured with the
            // canvas's current font state.
            try {
                pcb.setFontAndSize(font.getBaseFont(), fontSize);
            } catch (Throwable t) {
                
            }
            textWidth = pcb.getEffectiveStringWidth(text, false);
            
        } while (textWidth > maxTextWidth && fontSize >= 6);
        
        // Line height is 1.25 times the font size; for example, 10 points gives a box 12.5 points
        // tall.
        textHeight = fontSize * 1.25f;
        
        Rectangle box = layoutBox(cellRect);

        // Saving and restoring state confines the opacity setting to the box drawing, so the text
        // after restoreState is drawn without it.
        pcb.saveState();

        // semi-transparent fill
        PdfGState gstate = new PdfGState();
        gstate.setFillOpacity(0.7f);
        pcb.setGState(gstate);
        
        box.setBackgroundColor(fillColor);
        pcb.rectangle(box);

        if(borderColor != null) {
            drawBorder(pcb, box);
        }

        pcb.restoreState();

        pcb.beginText();

        // The text is right-aligned 2 points inside the box's right edge, with its baseline 2
        // points above the bottom.
        float x = box.getRight() - 2;
        if(x - textWidth < box.getLeft()) {  // too long for box
            x = box.getRight() + (box.getWidth() - textWidth) / 2;
        }
        pcb.showTextAligned(Element.ALIGN_RIGHT, text, x,
                box.getBottom() + 2, 0);
        pcb.endText();
    }

    /**
     * Strokes all four sides at 1 point width in borderColor.
     */
    protected void drawBorder(PdfContentByte pcb, Rectangle box) {
        box.setBorderColor(borderColor);
        box.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
        box.setBorderWidth(1);
        pcb.rectangle(box);
        pcb.stroke();
    }

}
