/*
 * Accumulates pixel coordinates into a cluster. It tracks the count, the bounding box, and, for
 * each corner of a reference rectangle, the added point closest to that corner. Points come in
 * through addPoint, and the first call creates the corner points, so until then the corner getters
 * return null and width and height return 0. Shape tests such as isRoundMarker and getAspectRatio
 * are derived from the corner points, and clusters are ordered by point count.
 */
package SourceFile;

import java.awt.Point;
import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public class PointCluster implements Comparable
{
	/**
	 * Corners of the rectangle given at construction; each tracked corner is the added point
	 * nearest to the matching one here.
	 */
	private final Point originalTopLeft;
	private final Point originalTopRight;
	private final Point originalBottomLeft;
	private final Point originalBottomRight;

	private Point topLeft;
	private Point topRight;
	private Point bottomLeft;
	private Point bottomRight;
	private int minX;
	private int minY;
	private int maxX;
	private int maxY;
	private int count;

	public PointCluster(Rectangle originalRectangle)
	{
		originalTopLeft = new Point(originalRectangle.x, originalRectangle.y);
		originalTopRight = new Point((int) originalRectangle.getMaxX(), originalRectangle.y);
		originalBottomLeft = new Point(originalRectangle.x, (int) originalRectangle.getMaxY());
		originalBottomRight = new Point((int) originalRectangle.getMaxX(), (int) originalRectangle.getMaxY());
		// The bounds start at the opposite int extremes, so the first added point sets both
		// minimum and maximum.
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		maxY = Integer.MIN_VALUE;
	}

	public int getCount()
	{
		return count;
	}

	/**
	 * The first point seeds all four corners. After that a corner moves only to a strictly closer
	 * point, so on a tie the earlier point stays.
	 */
	public void addPoint(int x, int y)
	{
		count = count + 1;
		if (topLeft == null)
		{
			topLeft = new Point(x, y);
			topRight = new Point(x, y);
			bottomLeft = new Point(x, y);
			bottomRight = new Point(x, y);

		}
		Point point = new Point(x, y);
		if (originalTopLeft.distance(point) < originalTopLeft.distance(topLeft))
		{
			topLeft.setLocation(x, y);
		}
		if (originalTopRight.distance(point) < originalTopRight.distance(topRight))
		{
			topRight.setLocation(x, y);
		}
		if (originalBottomLeft.distance(point) < originalBottomLeft.distance(bottomLeft))
		{
			bottomLeft.setLocation(x, y);
		}
		if (originalBottomRight.distance(point) < originalBottomRight.distance(bottomRight))
		{
			bottomRight.setLocation(x, y);
		}
		minX = Math.min(minX, x);
		minY = Math.min(minY, y);
		maxX = Math.max(maxX, x);
		maxY = Math.max(maxY, y);
	}

	/**
	 * Orders by point count: a cluster of 40 points against one of 25 gives 15, and a positive
	 * result means this cluster has more.
	 */
	public int compareByCount(@NotNull PointCluster o)
	{
		return count - o.count;
	}

	public Point getBottomLeft()
	{
		return bottomLeft;
	}

	public Point getBottomRight()
	{
		return bottomRight;
	}

	public Point getTopLeft()
	{
		return topLeft;
	}

	public Point getTopRight()
	{
		return topRight;
	}

	public int getMaxX()
	{
		return maxX;
	}

	public int getMaxY()
	{
		return maxY;
	}

	public int getMinX()
	{
		return minX;
	}

	public int getMinY()
	{
		return minY;
	}

	/**
	 * Compares only the right edges of the bounding boxes.
	 */
	public boolean isRightOf(PointCluster other)
	{
		return getMaxX() > other.getMaxX();
	}

	/**
	 * Compares the area of the corner-point box with the point count, and the share of empty cells
	 * must be 25–50%. For a 20×20 box with 250 points, (400 - 250) / 400 = 0.375, so the cluster
	 * counts as round. A zero width or height makes sum 0, so ratio becomes -Infinity or NaN and
	 * the test is false.
	 */
	public boolean isRoundMarker()
	{
		int sum = getWidth() * getHeight();
		float ratio = (float) (sum - getCount()) / sum;
		return ratio >= 0.25 && ratio <= 0.5;
	}

	/**
	 * Width comes from the corner points, not from minX and maxX, so it can be smaller than maxX -
	 * minX. All four corners are set together, so the null check matters only before the first
	 * point.
	 */
	public int getWidth()
	{
		if (topLeft == null || topRight == null || bottomLeft == null || bottomRight == null)
		{
			return 0;
		}
		int localMinX = min4(topLeft.x, bottomLeft.x, topRight.x, bottomRight.x);
		int localMaxX = max4(topLeft.x, bottomLeft.x, topRight.x, bottomRight.x);

		return localMaxX - localMinX;

	}

	private int min4(int topLeftX, int bottomLeftX, int topRightX, int bottomRightX)
	{
		return Math.min(Math.min(topLeftX, bottomLeftX), Math.min(topRightX, bottomRightX));
	}

	private int max4(int topLeftX, int bottomLeftX, int topRightX, int bottomRightX)
	{
		return Math.max(Math.max(topLeftX, bottomLeftX), Math.max(topRightX, bottomRightX));
	}

	public int getHeight()
	{
		if (topLeft == null || topRight == null || bottomLeft == null || bottomRight == null)
		{
			return 0;
		}
		int localMinY = min4(topLeft.y, bottomLeft.y, topRight.y, bottomRight.y);
		int localMaxY = max4(topLeft.y, bottomLeft.y, topRight.y, bottomRight.y);

		return localMaxY - localMinY;

	}

	/**
	 * The larger side is divided by the smaller, so 30×10 gives 3.0. One zero side gives Infinity,
	 * and two zero sides give NaN.
	 */
	public double getAspectRatio()
	{
		double height = getHeight();
		double width = getWidth();
		if (height > width)
		{
			return height / width;
		} else
		{
			return width / height;
		}
	}

	@Override
	public String toString()
	{
		return "topleft = " + topLeft + "; topRight = " + topRight + "; botLeft = " + bottomLeft + "; botRight = " + bottomRight;
	}

	/**
	 * The cast throws ClassCastException for anything other than a PointCluster.
	 */
	@Override
	public int compareTo(@NotNull Object o)
	{
		return compareByCount((PointCluster) o);
	}
}
