/*
 * Draws a dashed vertical line along the right edge of table cells while the divider option is
 * enabled. The first layout call only records the top edge. Every later call strokes on the
 * table's line canvas, from that recorded top down to the current cell's bottom.
 */
package SourceFile;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPCellEvent;
import com.lowagie.text.pdf.PdfPTable;

import de.talvano.zensus.Initializer;

/**
 * Zeichnet eine gestrichelte Trennlinie am rechten Rand einer Tabellenzeile.
 */
class DashedDividerCellEvent implements PdfPCellEvent {
    /**
     * Negative one marks that no top edge has been recorded yet.
     */
    private float topY = -1;

    DashedDividerCellEvent(CoverPageBase coverPageBase) {
    }

    @Override
    public void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] canvases) {
        if (!Initializer.isDividerEnabled()) {
            return;
        }
        // the first layout only remembers where the line starts
        if (topY == -1) {
            topY = position.getTop();
        } else {
            PdfContentByte cb = canvases[PdfPTable.LINECANVAS];
            cb.saveState();

            // Dash-Muster setzen: { Strichlänge, Lücke }
            float[] dashPhase = new float[] {0.5f, 2f};
            cb.setLineDash(dashPhase, 0);

            cb.moveTo(position.getRight(), topY);
            cb.lineTo(position.getRight(), position.getBottom());
            cb.stroke();

            cb.restoreState();
        }
    }
}
