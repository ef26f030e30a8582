/*
 * Draws an arrow-shaped indicator. createPath scales four normalized points by the area width,
 * rotates them about the origin and closes them into a polygon that is filled black. drawArrow
 * turns a rank within a first-to-last range into a zero-based position and hands it to the
 * inherited drawIndicator.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pfeil mit Normalverhältnissen 3x2.
 */
public class PointerShape extends IndicatorRenderer implements ArrowRenderer {

	/**
	 * The points are, in order, the back corner, the tip, the other back corner and a notch at one
	 * sixth of the length that makes the back concave.
	 */
	private static final float[][] arrowPoints = {{0, 0},
	{1.0f, .32f},
	{0, .64f},
	{.16f, .32f}};

	private static final Logger LOGGER = Logger.getLogger(PointerShape.class.getName());
	private static final Color fillColor = Color.black;
	private float scale;

	@SuppressWarnings("UnusedDeclaration")
	public PointerShape(SettingsMap dataSource) {
		this(dataSource, 1);
	}

	@SuppressWarnings("SameParameterValue")
	public PointerShape(SettingsMap dataSource, float scale) {
		super(dataSource);
		this.scale = scale;
	}

	protected float getWidthScale() {
		return 0.8f * scale;
	}

	protected float getHeightScale() {
		return 0.54416f * scale;
	}

	protected float[][] getPoints() {
		return arrowPoints;
	}

	@Override
	protected GeneralPath createPath(final Rectangle area, double rotation) {
		float[][] points = getPoints();
		LOGGER.log(Level.FINE, "area = " + (area));
		float scaledHeight = area.height * getHeightScale();
		// For example, a width of 100 at scale 1 gives scaledWidth 80, so the tip lands at (80,
		// 25.6) before rotation.
		float scaledWidth = area.width * getWidthScale();
		// The rotation is in radians about (0,0), which is the first point. That keeps the back
		// corner fixed while the arrow turns.
		AffineTransform af = AffineTransform.getRotateInstance(rotation);
		GeneralPath path = new GeneralPath();
		// both coordinates are scaled by the width so the arrow keeps its proportions
		Point2D.Float point = new Point2D.Float(points[0][0] * scaledWidth, points[0][1] * scaledWidth);
		af.transform(point, point);
		path.moveTo(point.x, point.y);
		LOGGER.log(Level.FINE, "starting at 0.0,0.0");
		for (int i = 1; i < points.length; i++) {
			point = new Point2D.Float(points[i][0] * scaledWidth, points[i][1] * scaledWidth);
			af.transform(point, point);

			path.lineTo(point.x, point.y);
			LOGGER.log(Level.FINE, "lineto: " + point.x + "," + point.y);

		}
		path.closePath();
		return path;
	}

	@Override
	protected Color getFillColor() {
		return fillColor;
	}

	/**
	 * Draws the indicator for the rank {@code index} among the divisions firstIndex..lastIndex; the
	 * deviation in [-1, 1] gives the colour, and a rank of -1 or a NaN deviation draws it as not
	 * calculable.
	 */
	@Override
	public void drawArrow(Graphics2D g, Dimension size, int index, double deviation, int firstIndex, int lastIndex) {
		// For example, firstIndex 2 and lastIndex 6 give 5 divisions, and index 4 becomes position
		// 2. A negative index is passed on as -1.
		int divisions = lastIndex - firstIndex + 1;
		drawIndicator(g, size, index < 0 ? -1 : index - firstIndex, deviation, divisions, divisions);
	}
}
