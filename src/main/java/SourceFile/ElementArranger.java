/*
 * Lays out answer items in groups, either as successive rows or as successive columns, by writing
 * positions straight into each item's bounds rectangle. arrange stores the bounds and starts
 * layoutFrom, which places one group per recursive call and holds disabled items back in pending.
 * When the items run out, placePending stacks the held-back items below the lowest placed item,
 * and clampToBounds shifts everything at once back inside the bounds.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.util.ArrayList;
import java.util.List;

class ElementArranger {

    private ArrangeOrder order;
    private int groupSize;
    private double gap = 0.25;
    private List<AnswerItem> elements;
    private List<AnswerItem> pending;
    private double startX;
    private double minY = 0;
    private double boundX;
    private double boundY;

    public ElementArranger(int colCount, ArrangeOrder order, List<AnswerItem> elements) {
        // The group size uses integer division. For example, 7 items in 3 columns gives groups of
        // 2, and 2 items in 3 columns gives 0, which is raised to 1. A colCount of 0 throws
        // ArithmeticException.
        this.groupSize = Math.max(1, elements.size() / colCount);
        this.order = order;
        this.elements = elements;
        this.pending = new ArrayList<AnswerItem>();

    }

    public void arrange(double originX, double originY, double boundx, double boundy) {
        this.boundX = boundx;
        this.boundY = boundy;
        this.minY = boundy;
        layoutFrom(0, originX, originY);
    }

    private void layoutFrom(int elemIdx, double x, double y) {
        double xx = x;
        double yy = y;
        double maxW = 0d;
        double maxH = 0d;

        // Only the first call records startX, the left edge where pending items are stacked.
        if (elemIdx == 0)
            startX = x;

        for (int i = 0; i < groupSize; i++) {
            int idx = elemIdx + i;
            // Running past the last item, even in the middle of a group, ends the recursion and
            // runs the pending and clamping passes once.
            if (idx > (this.elements.size() - 1)) {
                placePending();
                return;
            }
            AnswerItem element = this.elements.get(idx);
            if (!element.isEnabled())
                this.pending.add(element);
            else {
                DoubleRectangle rect = element.getBounds();
                maxH = Math.max(maxH, rect.h);
                maxW = Math.max(maxW, rect.w);
                // In rows-first order, items in a group share y and move right by width plus gap.
                // In columns-first order, they share x and step to smaller y by height plus gap.
                if (isRowsFirst()) {
                    rect.x = xx;
                    rect.y = y;
                    xx += rect.w + gap;
                }
                if (isColsFirst()) {
                    rect.y = yy;
                    rect.x = x;
                    yy -= rect.h + gap;
                }
                minY = Math.min(minY, rect.y);
            }
        }

        // The next group clears the current one by its widest item plus gap (moving right) or its
        // tallest item plus gap (moving down).
        double newx = x;
        double newy = y;
        if (isColsFirst())
            newx = x + maxW + gap;
        if (isRowsFirst())
            newy = y - maxH - gap;
        layoutFrom(elemIdx + groupSize, newx, newy);
    }

    private boolean isRowsFirst() {
        return order.equals(ArrangeOrder.ROWS_FIRST);
    }

    private boolean isColsFirst() {
        return order.equals(ArrangeOrder.COLS_FIRST);
    }

    private void placePending() {
        double y = minY;
        for (AnswerItem element : pending) {
            DoubleRectangle rect = element.getBounds();
            rect.x = startX;
            // Each pending item sits one gap below the previous one. Stacking starts under minY,
            // which is the boundY set in arrange if no item was enabled.
            rect.y = y - rect.h - gap;
            y = rect.y;
        }
        clampToBounds();
    }

    private void clampToBounds() {
        double minX = boundX;
        double maxX = 0;
        double minY = boundY;
        double maxY = 0;

        for (AnswerItem element : elements) {
            DoubleRectangle rect = element.getBounds();
            minX = Math.min(minX, rect.x);
            minY = Math.min(minY, rect.y);
            maxX = Math.max(maxX, rect.x + rect.w);
            maxY = Math.max(maxY, rect.y + rect.h);
        }

        double dx = computeShift(minX, maxX, this.boundX);
        double dy = computeShift(minY, maxY, this.boundY);

        for (AnswerItem element : elements) {
            DoubleRectangle rect = element.getBounds();
            rect.x += dx;
            rect.y += dy;
        }
    }

    /**
     * With a gap of 0.25, a start of -1 gives a shift of 1.25, and an end of 22 against a bound of
     * 21 gives -1.25. If both ends stick out, the end case wins.
     */
    private double computeShift(double start, double end, double bound) {
        double dy = 0d;
        if (start < 0)
            dy = this.gap - start;
        if (end > bound)
            dy = bound - end - this.gap;
        return dy;
    }
}
