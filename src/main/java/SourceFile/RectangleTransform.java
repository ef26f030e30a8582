/*
 * Each instance snapshots the question's element bounds and takes a target rectangle, given either
 * directly or as a delta. It computes every element's new position and decides validity once,
 * without changing anything. The caller then writes the results with applyNewBounds or writes the
 * snapshot back with restoreOriginal. restoreOriginal also undoes an earlier applyNewBounds, since
 * the snapshot predates it.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Berechnet für eine verschobene oder in der Größe geänderte Frage die neuen
 * Rechtecke ihrer Elemente. Die Änderung gilt als gültig, wenn das neue
 * Rechteck der Frage innerhalb der Panelfläche liegt und sich die neuen
 * Rechtecke der Elemente nicht überschneiden.
 */

class RectangleTransform {

    private final QuestionListItem question;

    private final DoubleRectangle target;

    private final DoubleRectangle source;

    /**
     * Fixed at construction, so later edits to the elements or the panel do not update it.
     */
    private final boolean valid;

    private final double dx;

    private final double dy;

    private final double dw;

    private final double dh;

    /**
     * Holds only elements that had bounds, so elements with null bounds are untouched by
     * applyNewBounds.
     */
    private final Map<AnswerItem, DoubleRectangle> newBounds;

    /**
     * Includes null entries, so restoreOriginal puts null back as well.
     */
    private final Map<AnswerItem, DoubleRectangle> originalBounds;

    final PageBreakListEditor panel;

    public RectangleTransform(PageBreakListEditor panel, QuestionListItem question, DoubleRectangle src, DoubleRectangle target) {

        this.panel = panel;
        this.question = question;
        this.source = src;
        this.dx = target.x - src.x;
        this.dy = target.y - src.y;
        this.dw = target.w - src.w;
        this.dh = target.h - src.h;
        this.target = target;
        this.originalBounds = new HashMap<>();

        for (AnswerItem a : this.question.getAllElements()) {
            this.originalBounds.put(a, a.getBounds());
        }

        this.newBounds = computeNewBounds();

        this.valid = fitsInPanel() && hasNoOverlap();
    }

    public RectangleTransform(PageBreakListEditor panel, QuestionListItem question, DoubleRectangle delta) {

        this.panel = panel;
        this.question = question;
        this.source = question.getBounds();
        this.dx = delta.x;
        this.dy = delta.y;
        this.dw = delta.w;
        this.dh = delta.h;
        this.target = computeTarget();

        this.originalBounds = new HashMap<>();

        for (AnswerItem a : this.question.getAllElements()) {
            this.originalBounds.put(a, a.getBounds());
        }

        this.newBounds = computeNewBounds();

        this.valid = fitsInPanel() && hasNoOverlap();
    }

    /**
     * Computes the target rectangle.
     *
     * @return the target rectangle.
     */
    private DoubleRectangle computeTarget() {

        double x = this.source.getX() + this.dx;

        // y and height subtract their deltas, while x and width add theirs. For example, source
        // (10,20,30,40) with delta (1,2,3,4) gives target (11,18,33,36).
        double y = this.source.getY() - this.dy;

        double w = this.source.getWidth() + this.dw;

        double h = this.source.getHeight() - this.dh;

        return new DoubleRectangle(x, y, w, h);
    }

    private Map<AnswerItem, DoubleRectangle> computeNewBounds() {

        Map<AnswerItem, DoubleRectangle> result = new HashMap<>();

        // Horizontal offsets are measured from the leftmost element, not from the source's x.
        double ox = minOriginalX();

        double scaleX = this.target.w / this.source.w;

        // Vertically, the anchor is the source's edge at y + h, which is mapped to the same edge
        // of the target.
        double oy = this.source.y + this.source.h;

        double scaleY = this.target.h / this.source.h;

        double ny = this.target.y + this.target.h;

        for (AnswerItem a : this.question.getAllElements()) {

            DoubleRectangle bounds = a.getBounds();

            if (bounds == null) {
                continue;
            }

            double x = mapX(bounds, ox, scaleX);

            double y = mapY(bounds, oy, ny, scaleY);

            // Only positions scale; each element keeps its own width and height.
            DoubleRectangle transformed = new DoubleRectangle(x, y, bounds.w, bounds.h);
            result.put(a, transformed);

        }

        return result;
    }

    private double mapY(DoubleRectangle bounds, double oy, double ny, double scaleY) {

        // Example: source y 0, h 100 and target y 0, h 50 give oy 100, ny 50 and scale 0.5. An
        // element at y 60, h 10 lies 30 below the anchor, which scales to 15, so its new y is 50 -
        // 15 - 10 = 25.
        double deltaTop = oy - (bounds.y + bounds.h);

        double scaledDeltaTop = deltaTop * scaleY;

        double ty = ny - scaledDeltaTop;
        return ty - bounds.h;

    }

    private double mapX(DoubleRectangle bounds, double ox, double scaleX) {

        double deltaLeft = bounds.x - ox;

        double scaledDeltaLeft = scaleX * deltaLeft;

        // Example: leftmost x 10, element x 15, scale 2 and target x 20 give 20 + 2 * 5 = 30.
        return this.target.x + scaledDeltaLeft;

    }

    private double minOriginalX() {

        double ox = Double.MAX_VALUE;

        for (DoubleRectangle b : this.originalBounds.values()) {
            if (b != null) {
                ox = Math.min(b.x, ox);
            }
        }

        return ox;
    }

    private boolean hasNoOverlap() {

        Collection<DoubleRectangle> bounds = this.newBounds.values();

        for (DoubleRectangle e1 : bounds) {

            for (DoubleRectangle e2 : bounds) {
                // Every pair is compared in both directions. Equal rectangles, including a
                // rectangle against itself, are not tested, and intersects is given a tolerance of
                // 0.01.
                if (!e1.equals(e2) && e1.intersects(e2, 0.01d)) {
                    return false;
                }
            }
        }

        return true;
    }

    private boolean fitsInPanel() {

        return this.target.w > 0.02d && this.target.h > 0.02d && this.panel.isValidLeft(this.target.x)
                && this.panel.isValidUpper(this.target.y) && this.panel.isValidWidth(this.target.w) && this.panel.isValidHeight(this.target.h);
    }

    public boolean isValid() {

        return this.valid;
    }

    public void restoreOriginal() {

        this.question.setBounds(this.source);
        for (Map.Entry<AnswerItem, DoubleRectangle> e : this.originalBounds.entrySet()) {
            e.getKey().setBounds(e.getValue());
        }
    }

    public void applyNewBounds() {

        for (Map.Entry<AnswerItem, DoubleRectangle> entry : this.newBounds.entrySet()) {
            entry.getKey().setBounds(entry.getValue());
        }
        // The question's bounds become the box around the moved elements. This can differ from
        // target, because element sizes stay unchanged.
        this.question.recomputeBounds();

    }
}
