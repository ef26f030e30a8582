/*
 * Blue-filled badge drawn on the table's text canvas at the bottom-left or bottom-right of the
 * cell, with optional green and purple L-shaped marks in the top corners and an optional
 * semi-transparent yellow label box. cellLayout first lets the base class draw the badge, then
 * adds the corner marks chosen at construction, then the label given to setLabel. setLabel and
 * setAlignRight only take effect if called before cellLayout runs.
 */
package SourceFile;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

/**
 * Cell badge with an optional label and optional corner markers
 */
public final class CornerMarkedCell extends CellBadge {

    private String label = null;
    private boolean alignRight = true;
    private boolean wideLabel = false;
    /**
     * Both corner flags default to false; only the four-argument constructor sets them.
     */
    private boolean rightCorners;
    private boolean leftCorners;

    public CornerMarkedCell(String text, FontSpec font, boolean wideLabel) {
        this(text, font);
        this.wideLabel = wideLabel;
    }

    public CornerMarkedCell(String text, FontSpec font) {
        super(text, font);
        fillColor = BLUE;
    }

    public CornerMarkedCell(String text, FontSpec font, boolean rightCorner, boolean leftCorner) {
        super(text, font);
        this.fillColor = BLUE;
        this.rightCorners = rightCorner;
        this.leftCorners = leftCorner;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    @Override
    protected Rectangle layoutBox(Rectangle bounds) {
        float lx;
        float ly;
        float ux;
        float uy;
        // Both branches give a box textWidth + 3 wide, spanning bottom + 1 to bottom + textHeight.
        // Right alignment leaves a 3-point gap at the right edge, and left alignment a 3-point gap
        // at the left edge.
        if (alignRight) {
            lx = bounds.getRight() - textWidth - 6;
            ly = bounds.getBottom() + 1;
            ux = bounds.getRight() - 3;
            uy = bounds.getBottom() + textHeight;
        } else {
            lx = bounds.getLeft() + 3;
            ly = bounds.getBottom() + 1;
            ux = bounds.getLeft() + textWidth + 6;
            uy = bounds.getBottom() + textHeight;
        }
        return new Rectangle(lx, ly, ux, uy);
    }


    @Override
    protected int getPcbIndex() {
        // The text canvas is drawn above the cell's other canvases, so the badge, marks and label
        // appear over the cell content.
        return PdfPTable.TEXTCANVAS;
    }


    @Override
    public void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] under) {
        super.cellLayout(cell, position, under);

        if (leftCorners) {
            drawLeftCorners(position, under);
        }

        if (rightCorners) {
            drawRightCorners(position, under);
        }

        if (label != null) {
            PdfContentByte pcb = under[getPcbIndex()];

            // A failure to set the font is swallowed, and the label is still drawn.
            try {
                pcb.setFontAndSize(font.getBaseFont(), font.getSize());
            } catch (Throwable ignored) {
            }

            // By default the label box ends where a right-aligned badge begins. For example, right
            // 200, textWidth 20 and label width 30 give lx = 141 and ux = 174, and the badge's
            // left edge is also 174.
            float lx = position.getRight() - 9 - textWidth - pcb.getEffectiveStringWidth(label, false);
            float ly = position.getBottom() + 1;
            float ux = position.getRight() - 6 - textWidth;
            float uy = position.getBottom() + textHeight;
            Rectangle bb;
            if (wideLabel) {
                // A wide label gets a full-height box, label width + 4 wide, placed left of the
                // cell, with its left edge clamped to at least 36. For example, left 50 and label
                // width 30 give rightSize 34 and lx 16, clamped to 36, so the box spans 36 to 70.
                float rightSize = pcb.getEffectiveStringWidth(label, false) + 4;
                lx = position.getLeft() - rightSize;
                if(lx < 36) lx = 36;
                bb = new Rectangle(lx, position.getBottom(), lx + rightSize, position.getTop());
            } else {
                bb = new Rectangle(lx, ly, ux, uy);
            }

            // saveState/restoreState confine the 0.7 fill opacity to the yellow box, so the label
            // text drawn afterwards is not made transparent.
            pcb.saveState();
            PdfGState gState = new PdfGState();
            gState.setFillOpacity(0.7f);
            pcb.setGState(gState);
            bb.setBackgroundColor(YELLOW);
            pcb.rectangle(bb);
            pcb.restoreState();
            pcb.beginText();
            pcb.showTextAligned(PdfContentByte.ALIGN_RIGHT, label, bb.getRight() - 2, bb.getBottom() + 2, 0);
            pcb.endText();
        }
    }


    private void drawLeftCorners(Rectangle position, PdfContentByte[] under) {
        // Each corner mark is an L made of a 10-by-2 bar along the top edge and a 2-by-10 bar down
        // the side edge.
        Rectangle r1 = new Rectangle(position.getLeft(), position.getTop() - 2, position.getLeft() + 10, position.getTop());
        Rectangle r2 = new Rectangle(position.getLeft(), position.getTop() - 10, position.getLeft() + 2, position.getTop());
        PdfContentByte pcb = under[getPcbIndex()];
        r1.setBackgroundColor(GREEN);
        r2.setBackgroundColor(GREEN);
        pcb.rectangle(r1);
        pcb.rectangle(r2);
    }


    private void drawRightCorners(Rectangle position, PdfContentByte[] under) {
        Rectangle r1 = new Rectangle(position.getRight() - 10, position.getTop() - 2, position.getRight(), position.getTop());
        Rectangle r2 = new Rectangle(position.getRight() - 2, position.getTop() - 10, position.getRight(), position.getTop());
        PdfContentByte pcb = under[getPcbIndex()];
        r1.setBackgroundColor(PURPLE);
        r2.setBackgroundColor(PURPLE);
        pcb.rectangle(r1);
        pcb.rectangle(r2);
    }
}
