/*
 * Draws a check-list mark as one straight stroke rising from lower left to upper right, centred on
 * the mark's inherited relative position within the box.
 */
package SourceFile;

import com.lowagie.text.Rectangle;

import de.talvano.zensus.paper.DoublePoint;

import java.awt.Graphics2D;

class ChecklistMark extends PaperMark {

    public ChecklistMark(DoublePoint coord) {

        super(coord);
    }

    @Override
    public void draw(Graphics2D g, Rectangle bounds) {
        double xoff = bounds.getLeft();
        double yoff = bounds.getTop();

        double height = bounds.getHeight();
        double width = bounds.getWidth();

        double curX = xoff + width * (float) position.x;
        double curY = CalibrationSheetGenerator.pageHeightPoints - yoff + height * (float) position.y;
        double xmax = width * 0.8;
        double ymax = height * 0.8;

        g.drawLine((int) Math.round(curX - xmax), (int) Math.round(curY + ymax), (int) Math.round(curX + xmax),
                (int) Math.round(curY - ymax));
    }

    @Override
    public String toString() {
        return "checklist";
    }
}
