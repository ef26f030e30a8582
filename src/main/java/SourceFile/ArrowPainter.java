/*
 * Stateless painter. drawArrow builds an arrow outline scaled to the area, moves the origin to the
 * area's centre, rotates by the vote, fills the shape in the colour of the vote's Rating and then
 * draws a black outline. The graphics transform and colour are saved at the start and restored at
 * the end, so the caller's state is unchanged.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * Draws the small rating arrows of the indicator preview ({@link RangeScaleComponent}). A vote in
 * [-1, 1] turns the arrow from down (worst) over right (middle) to up (best) and gives it the
 * colour of its {@link Rating}, like the traffic light of {@link IndicatorRenderer}.
 */
final class ArrowPainter {

    /** Colour of the best values (a green rating). */
    static final Color BEST_COLOR = IndicatorRenderer.GREEN_COLOR;
    /** Colour of the middle values (a yellow rating). */
    static final Color MIDDLE_COLOR = IndicatorRenderer.YELLOW_COLOR;
    /** Colour of the worst values (a red rating). */
    static final Color WORST_COLOR = IndicatorRenderer.RED_COLOR;

    private ArrowPainter() {
    }

    /**
     * Draws an arrow centred in the area of the given size at (borderX, borderY).
     *
     * @param vote                the rating in [-1, 1]: 1 points up, 0 to the right, -1 down
     * @param invalid             draws a grey arrow pointing right
     * @param insertHeightOfArrow the height available for the arrow
     */
    static void drawArrow(Graphics2D g, Dimension size, int borderX, int borderY, double vote,
            boolean invalid, int insertHeightOfArrow, CensusVersion vizVersion) {
        Color oldColor = g.getColor();
        AffineTransform oldTransform = g.getTransform();

        // The arrow fills 80% of the smaller side; its outline is that of PointerShape, centred.
        double length = Math.min(size.width, insertHeightOfArrow) * 0.8;
        GeneralPath path = new GeneralPath();
        path.moveTo(-0.5 * length, -0.32 * length);
        path.lineTo(0.5 * length, 0);
        path.lineTo(-0.5 * length, 0.32 * length);
        // The fourth point is a notch at the back, so the shape is a dart rather than a triangle.
        path.lineTo(-0.34 * length, 0);
        path.closePath();

        // Translating first makes the rotation turn the arrow around the centre of the area.
        g.translate(borderX + size.width / 2.0, borderY + size.height / 2.0);
        Color fill;
        // A NaN vote is treated like an invalid one and is not rotated, so it points right.
        if (invalid || Double.isNaN(vote)) {
            fill = Color.GRAY.brighter();
        } else {
            // screen y points down, so a positive vote turns the arrow upwards
            g.rotate(-vote * Math.PI / 2);
            Rating rating = Rating.fromValue(vote, vizVersion);
            if (rating == Rating.GREEN) {
                fill = BEST_COLOR;
            } else if (rating == Rating.RED) {
                fill = WORST_COLOR;
            } else {
                fill = MIDDLE_COLOR;
            }
        }
        g.setColor(fill);
        g.fill(path);
        g.setColor(Color.BLACK);
        g.draw(path);

        // Restoring keeps later painting on the same graphics from being shifted or rotated.
        g.setTransform(oldTransform);
        g.setColor(oldColor);
    }
}
