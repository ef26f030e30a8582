/*
 * Contract for mapping page coordinates: single points, rectangle corners written into a Point
 * array, and access to the underlying matrix, points and rectangles.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.List;

public interface PageTransform
{
	void transform(double x, double y, Point2D result);

	void transformRect(DoubleRectangle rect, Point[] result);

	double[] getMatrix();

	List<Point> getPoints();

	List<DoubleRectangle> getRectangles();

}
