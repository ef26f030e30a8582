/*
 * Orders PointClusters by how far each cluster's matching corner (top-left for id 0, top-right for
 * 1, bottom-left for 2, bottom-right for 3) lies from the same corner of the image, so an
 * ascending sort puts the closest blob first. Four shared instances, one per corner id 0 to 3, are
 * built once in the static block. setSize must set the image size before sorting, because corners
 * 1 to 3 measure from points built from width and height.
 */
package SourceFile;

import java.awt.Point;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

// Using distance-to-corner as a comparator guarantees that the best choice will be smallest.
class CornerComparator implements Comparator {
    private static final Map<Integer, CornerComparator> corners = new HashMap<>();

    /**
     * Returns null for any id other than 0 to 3.
     */
    static CornerComparator forCorner(int cornerId) {
        return corners.get(cornerId);
    }

    private int width;

    private int height;
    private final int cornerId;

    static {
        corners.put(0, new CornerComparator(0));
        corners.put(1, new CornerComparator(1));
        corners.put(2, new CornerComparator(2));
        corners.put(3, new CornerComparator(3));
    }


    private CornerComparator(final int cornerId) {
        this.cornerId = cornerId;

    }

    public int compareByDistance(final PointCluster o1, final PointCluster o2) {
        final Point left, p1, p2;
        if (cornerId == 0) {
            left = new Point(0, 0);
            p1 = o1.getTopLeft();
            p2 = o2.getTopLeft();
        } else if (cornerId == 1) {
            left = new Point(width, 0);
            p1 = o1.getTopRight();
            p2 = o2.getTopRight();
        } else if (cornerId == 2) {
            left = new Point(0, height);
            p1 = o1.getBottomLeft();
            p2 = o2.getBottomLeft();
        } else if (cornerId == 3) {
            left = new Point(width, height);
            p1 = o1.getBottomRight();
            p2 = o2.getBottomRight();
        } else {
            throw new IllegalStateException("Unknown corner id " + cornerId);
        }

        final double i = left.distance(p1);
        final double i1 = left.distance(p2);
        // signum collapses the distance difference to -1, 0 or 1; e.g. distances 10.2 and 7.5 give
        // 1, so the second cluster sorts first.
        return (int) Math.signum(i - i1);
    }


    /**
     * Mutates the shared instance for this corner id, so every user of forCorner with that id sees
     * the last size set.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator: arguments that are not PointClusters throw ClassCastException.
        return compareByDistance((PointCluster) o1, (PointCluster) o2);
    }
}
