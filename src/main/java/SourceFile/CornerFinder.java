/*
 * Locates the four corner markers of a scanned page and offers the connected-component tools this
 * is built on. setImage must run before detectCorners. findCorner labels black regions in a corner
 * search box, filters them by size, fill and shape, picks a round marker, then takes the matching
 * corner of a white region inside it. pruneCorners keeps only corners confirmed by a near-right
 * angle whose edges have the page aspect ratio, and removeOutlierCorner drops one corner whose
 * marker size differs sharply from the others. Static helpers build a union-find region map,
 * gather a PointCluster per region, measure white blobs inside boxes and match templates by
 * counting missing black pixels.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.paper.DoubleRectangle;
import de.talvano.zensus.paper.RecoAnswerData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Detecting the four corners of pages
 */
public class CornerFinder {
    private static final Logger LOGGER = Logger.getLogger(CornerFinder.class.getName());
    /**
     * Shared mutable height fraction of every corner search box, so changing it affects all
     * CornerFinder instances; with 0.12 a 3000-pixel-high image gives a 360-pixel-high box.
     */
    public static double CORNER_HEIGHT_RATIO = .12D;

    /**
     * Detected position of a corner. 0,0 is top-left corner of the image.
     */
    private Point topLeft;
    /**
     * Detected position of a corner. 0,0 is top-left corner of the image.
     */
    private Point topRight;
    /**
     * Detected position of a corner. 0,0 is top-left corner of the image.
     */
    private Point bottomLeft;
    /**
     * Detected position of a corner. 0,0 is top-left corner of the image.
     */
    private Point bottomRight;
    /**
     * Each discarded field keeps the first point removed for its corner during the current
     * detectCorners run; later removals in the same run do not overwrite it.
     */
    private Point discardedTopLeft;
    private Point discardedTopRight;
    private Point discardedBottomLeft;
    private Point discardedBottomRight;
    /**
     * Pixel counts of the black marker blob chosen for each corner, set only when findCorner
     * succeeds, read by removeOutlierCorner and not reset between runs.
     */
    private Integer topLeftPixels;
    private Integer topRightPixels;
    private Integer bottomLeftPixels;
    private Integer bottomRightPixels;
    private LoadedImage image;
    private int imageHeight;
    private int imageWidth;
    private int minBlobPixels;
    private boolean inverted;

    /**
     * Same as {@link #transformRect(PageTransform, Point[], DoubleRectangle)}: the area of a box on
     * the scanned page.
     */
    public static Rectangle getBoxArea(PageTransform pageTransform, Point[] points, DoubleRectangle rectangle) {
        return transformRect(pageTransform, points, rectangle);
    }

    /**
     * Finds miniumum and maximum coordinates of the given rectangle as it is scaled by the given transformation.
     * The array of points must be an array of 4 points which will be filled with the points
     */
    public static Rectangle transformRect(PageTransform pageTransform, Point[] points, DoubleRectangle rectangle) {
        // Fills the caller's array in place with the transformed points of (x,y), (x+w,y),
        // (x+w,y+h) and (x,y+h), so it must hold four existing Point objects.
        pageTransform.transform(rectangle.getX(), rectangle.getY(), points[0]);
        pageTransform.transform(rectangle.getX() + rectangle.getWidth(), rectangle.getY(), points[1]);
        pageTransform.transform(rectangle.getX() + rectangle.getWidth(), rectangle.getY() + rectangle.getHeight(), points[2]);
        pageTransform.transform(rectangle.getX(), rectangle.getY() + rectangle.getHeight(), points[3]);
        // The result takes x from the first point, y from the fourth, width from the
        // first-to-second x span and height from the fourth-to-first y span; e.g. transformed
        // points (100,500), (160,500) and (100,420) give Rectangle(100, 420, 60, 80).
        return new Rectangle(points[0].x, points[3].y, points[1].x - points[0].x, points[0].y - points[3].y);
    }

    public CornerFinder() {
        this(false);
    }

    public CornerFinder(boolean inverted) {
        // Only swaps numerator and denominator in the aspect-ratio test of pruneCorners.
        this.inverted = inverted;
    }

    public void setImage(LoadedImage image) {
        this.image = image;
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        // Minimum marker size is a fixed fraction of the image area; e.g. a 1000x1000 image gives
        // 114 pixels after truncation.
        minBlobPixels = (int) (.00011428571428571428D * imageWidth * imageHeight);
    }

    public void detectCorners() {
        // Clearing the discarded points first lets each run record its own first discards.
        discardedBottomLeft = null;
        discardedBottomRight = null;
        discardedTopLeft = null;
        discardedTopRight = null;
        // Any findCorner call may return null; pruning then fails every angle and ratio test that
        // needs the missing corner.
        topLeft = findCorner(0);
        topRight = findCorner(1);
        bottomLeft = findCorner(2);
        bottomRight = findCorner(3);
        LOGGER.log(Level.FINE, "topLeft = " + topLeft + "; topRight = " + topRight + "; bottomLeft = " + bottomLeft + "; bottomRight = " + bottomRight);
        // Outlier removal runs only when all four corners survived pruning, since it unboxes all
        // four pixel counts; it removes at most one corner, leaving three.
        int i = pruneCorners();
        if (i == 4)
            removeOutlierCorner();
    }

    private void removeOutlierCorner() {
        // Corners are tested in the order top-left, top-right, bottom-left, bottom-right and only
        // the first outlier is removed; e.g. counts 400, 600, 610, 590: 400 is below 0.69 times
        // each other count (414, 420.9, 407.1), so top-left is dropped.
        if (isOutlierCorner(topLeftPixels.intValue(), topRightPixels.intValue(), bottomLeftPixels.intValue(), bottomRightPixels.intValue())) {
            if (discardedTopLeft == null) discardedTopLeft = topLeft;
            topLeft = null;
        } else if (isOutlierCorner(topRightPixels.intValue(), topLeftPixels.intValue(), bottomLeftPixels.intValue(), bottomRightPixels.intValue())) {
            if (discardedTopRight == null) discardedTopRight = topRight;
            topRight = null;
        } else if (isOutlierCorner(bottomLeftPixels.intValue(), topRightPixels.intValue(), topLeftPixels.intValue(), bottomRightPixels.intValue())) {
            if (discardedBottomLeft == null) discardedBottomLeft = bottomLeft;
            bottomLeft = null;
        } else if (isOutlierCorner(bottomRightPixels.intValue(), topLeftPixels.intValue(), topRightPixels.intValue(), bottomLeftPixels.intValue())) {
            if (discardedBottomRight == null) discardedBottomRight = bottomRight;
            bottomRight = null;
        }
    }

    private boolean isOutlierCorner(int val, int o1, int o2, int o3) {
        // An outlier must lie beyond the same bound against all three other counts, below 69% of
        // each or above 145% of each; being inside the bound for any one comparison keeps it.
        return (((val < 0.69D * o1) && (val < 0.69D * o2) && (val < 0.69D * o3)) ||
                ((val > 1.45D * o1) && (val > 1.45D * o2) && (val > 1.45D * o3)));
    }

    private int pruneCorners() {
        // Distances involving a missing corner stay NaN, which passes through acos and fails both
        // isRightAngle and isApproxRatio. tl holds the left edge, bl the top edge, tr the right
        // edge, br the bottom edge, cross1 the bottom-left to top-right diagonal and cross2 the
        // top-left to bottom-right diagonal.
        Double tl = Double.NaN, tr = Double.NaN, bl = Double.NaN, br = Double.NaN, cross1 = Double.NaN, cross2 = Double.NaN;
        if (topLeft != null) {
            if (bottomLeft != null) {
                tl = topLeft.distance(bottomLeft);
            }
            if (topRight != null) {
                bl = topLeft.distance(topRight);
            }
            if (bottomRight != null) {
                cross2 = topLeft.distance(bottomRight);
            }
        }
        if (bottomRight != null) {
            if (topRight != null) {
                tr = bottomRight.distance(topRight);
            }
            if (bottomLeft != null) {
                br = bottomRight.distance(bottomLeft);
            }
        }
        if (bottomLeft != null && topRight != null)
            cross1 = bottomLeft.distance(topRight);
        // Law of cosines gives each interior angle from its two adjacent edges and the diagonal
        // opposite it; e.g. edges 3 and 4 with diagonal 5 give acos(0), 90 degrees, which passes
        // isRightAngle.
        double angleTopLeft = Math.acos((Math.pow(bl, 2) + Math.pow(tl, 2) - Math.pow(cross1, 2)) / (2 * (bl * tl)));
        double angleTopRight = Math.acos((Math.pow(bl, 2) + Math.pow(tr, 2) - Math.pow(cross2, 2)) / (2 * (bl * tr)));
        double angleBottomLeft = Math.acos((Math.pow(br, 2) + Math.pow(tl, 2) - Math.pow(cross2, 2)) / (2 * (br * tl)));
        double angleBottomRight = Math.acos((Math.pow(br, 2) + Math.pow(tr, 2) - Math.pow(cross1, 2)) / (2 * (br * tr)));
        boolean angleTopLeftOk = isRightAngle(angleTopLeft);
        boolean angleTopRightOk = isRightAngle(angleTopRight);
        boolean angleBottomLeftOk = isRightAngle(angleBottomLeft);
        boolean angleBottomRightOk = isRightAngle(angleBottomRight);
        boolean ratioTopLeft, ratioTopRight, ratioBottomLeft, ratioBottomRight;
        // Non-inverted compares a horizontal edge over a vertical edge with the page aspect ratio;
        // inverted compares vertical over horizontal.
        if (inverted) {
            ratioTopLeft = isApproxRatio(tl, bl);
            ratioTopRight = isApproxRatio(tr, bl);
            ratioBottomLeft = isApproxRatio(tl, br);
            ratioBottomRight = isApproxRatio(tr, br);
        } else {
            ratioTopLeft = isApproxRatio(bl, tl);
            ratioTopRight = isApproxRatio(bl, tr);
            ratioBottomLeft = isApproxRatio(br, tl);
            ratioBottomRight = isApproxRatio(br, tr);
        }
        int haveTopLeft = 0, haveTopRight = 0, haveBottomLeft = 0, haveBottomRight = 0;

        // A corner whose angle is right and whose adjacent edges have the page ratio vouches for
        // itself and its two neighbours; e.g. if only the top-left test passes, bottom-right is
        // vouched for by nobody and is dropped below, returning 3.
        if (angleTopLeftOk && ratioTopLeft) {
            haveTopLeft = 1;
            haveTopRight = 1;
            haveBottomLeft = 1;
        }
        if (angleTopRightOk && ratioTopRight) {
            haveTopLeft = 1;
            haveTopRight = 1;
            haveBottomRight = 1;
        }
        if (angleBottomLeftOk && ratioBottomLeft) {
            haveTopLeft = 1;
            haveBottomLeft = 1;
            haveBottomRight = 1;
        }
        if (angleBottomRightOk && ratioBottomRight) {
            haveTopRight = 1;
            haveBottomLeft = 1;
            haveBottomRight = 1;
        }
        int n = 4;
        // Each unconfirmed corner is nulled, its position saved as discarded if none is saved yet,
        // and the returned count reduced.
        if (haveTopLeft == 0) {
            if (discardedTopLeft == null) discardedTopLeft = topLeft;
            topLeft = null;
            n -= 1;
        }
        if (haveTopRight == 0) {
            if (discardedTopRight == null) discardedTopRight = topRight;
            topRight = null;
            n -= 1;
        }
        if (haveBottomLeft == 0) {
            if (discardedBottomLeft == null) discardedBottomLeft = bottomLeft;
            bottomLeft = null;
            n -= 1;
        }
        if (haveBottomRight == 0) {
            if (discardedBottomRight == null) discardedBottomRight = bottomRight;
            bottomRight = null;
            n -= 1;
        }
        return n;
    }

    private static boolean isApproxRatio(double d1, double dref) {
        // Passes when d1 divided by dref is within 4% of PdfDocumentUtils.pageAspectRatio; a
        // quotient 3% above it passes, 5% above fails, and NaN fails because the comparison is
        // false.
        return 100.D * (Math.abs(1.D - d1 / dref / PdfDocumentUtils.pageAspectRatio)) < 4.D;
    }

    private static boolean isRightAngle(double angleRad) {
        // NaN, from a missing corner, fails both comparisons and so is never a right angle.
        return angleRad > 1.53588974175501D && angleRad < 1.6057029118347832D; // between 88 and 92 degrees
    }

    /**
     * Find corner position in the corner-image.
     *
     * @param cornerId 0,1,2,3 for the 4 corners.
     * @return the position the corner was found at. 0, 0 etc refers to the upper-left corner.
     */
    private Point findCorner(final int cornerId) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        // The search box spans 13% of the image width and CORNER_HEIGHT_RATIO of its height, flush
        // in the requested corner; e.g. a 2000x3000 image gives a 260x360 box starting at x=1740
        // for the right corners.
        final double relSz = 0.130D;
        final int cornerWidth = ((int) (relSz * width));
        final int cornerHeight = ((int) (CORNER_HEIGHT_RATIO * height));
        Rectangle rectangle;
        switch (cornerId) {
            case 0:
                rectangle = new Rectangle(0, 0, cornerWidth, cornerHeight);
                break;
            case 1:
                rectangle = new Rectangle(width - cornerWidth, 0, cornerWidth, cornerHeight);
                break;
            case 2:
                rectangle = new Rectangle(0, height - cornerHeight, cornerWidth, cornerHeight);
                break;
            case 3:
                rectangle = new Rectangle(width - cornerWidth, height - cornerHeight, cornerWidth, cornerHeight);
                break;
            default:
                throw new IllegalArgumentException("unknown cornerId");
        }
        LOGGER.log(Level.FINE, "Rect:" + rectangle);

        // The comparator is a shared singleton, so its size is set right before sorting; blobs
        // then come ordered by distance to this corner.
        final CornerComparator comparator = CornerComparator.forCorner(cornerId);
        comparator.setSize(width, height);
        final ArrayList<PointCluster> blobs = findBlobsSorted(rectangle, comparator);
        // Filters keep the sorted order and remove blobs above 7% of the box area, below
        // minBlobPixels, under 10% fill, or with aspect ratio above 1.5.
        removeLargeBlobs(blobs, cornerId, cornerWidth, cornerHeight);
        removeSmallBlobs(blobs, minBlobPixels);
        removeSparseBlobs(blobs, cornerId);
        removeBadAspect(blobs, cornerId);
        if (blobs.isEmpty()) {
            LOGGER.log(Level.FINE, "could not find corner " + cornerId);
            return null;
        }
        // Takes the nearest round marker; if none is round, this loop empties the list and the
        // farthest blob stays chosen.
        PointCluster point = blobs.remove(0);
        while (!(point.isRoundMarker()) && !blobs.isEmpty()) {
            point = blobs.remove(0);
        }
        // A later round marker replaces the choice only if its count times 2.55 exceeds the
        // current count (e.g. 400 beats a 1000-pixel choice since 1020 > 1000) and it lies further
        // out horizontally: right of it for right corners, left of it for left corners.
        while (!blobs.isEmpty()) {
            final PointCluster next = blobs.remove(0);
            if (next.isRoundMarker()) {
                if (next.getCount() * 2.55D > point.getCount()) {
                    if (cornerId == 3 || cornerId == 1) {
                        if (next.isRightOf(point)) {
                            point = next;
                        }
                    } else {
                        if (point.isRightOf(next)) {
                            point = next;
                        }
                    }
                }
            }
        }

        // Builds a box inset into the chosen blob at 90% of its width and height, offset from its
        // minimum coordinates and shifted by the search box origin, because blob coordinates are
        // relative to the search box.
        final int margin1 = (int) (point.getMinX() + point.getWidth() * 0.050D);
        final int margin2 = (int) (point.getMinY() + point.getWidth() * .050D);
        final int margin3 = (int) (point.getWidth() * .900D);
        final int margin4 = (int) (point.getHeight() * .900D);
        rectangle = new Rectangle(rectangle.x + margin1, rectangle.y + margin2, margin3, margin4);
        // The corner point comes from a white region inside the marker; no white region means no
        // corner.
        final ArrayList<PointCluster> whiteBlobs = findWhiteBlobs(rectangle);
        if (whiteBlobs.isEmpty()) {
            LOGGER.log(Level.FINE, "could not find corner " + cornerId);
            return null;
        }
        // The last entry after natural sorting is used; its corner matching cornerId becomes the
        // result, and the black marker's pixel count is stored for removeOutlierCorner.
        PointCluster größter = whiteBlobs.get(whiteBlobs.size() - 1);
        Point korner;
        switch (cornerId) {
            case 0:
                korner = größter.getTopLeft();
                topLeftPixels = point.getCount();
                break;
            case 1:
                korner = größter.getTopRight();
                topRightPixels = point.getCount();
                break;
            case 2:
                korner = größter.getBottomLeft();
                bottomLeftPixels = point.getCount();
                break;
            case 3:
                korner = größter.getBottomRight();
                bottomRightPixels = point.getCount();
                break;
            default:
                throw new IllegalArgumentException("unknown cornerId");
        }

        // Converts from inner-box coordinates to image coordinates by adding the inner box origin,
        // updating the point object in place.
        korner.x = rectangle.x + korner.x;
        korner.y = rectangle.y + korner.y;
        return korner;
    }

    private void removeBadAspect(ArrayList<PointCluster> blobs, int cornerId) {
        for (Iterator<PointCluster> iterator = blobs.iterator(); iterator.hasNext(); ) {
            PointCluster b = iterator.next();
            double hwRatio = b.getAspectRatio();
            // Values above 1.5 remove the blob; exactly 1.5 is kept.
            if (hwRatio > 1.5D) {
                LOGGER.log(Level.FINE, "removing one with hwratio " + hwRatio + "; corner=" + cornerId);
                iterator.remove();
            }
        }
    }

    private void removeLargeBlobs(ArrayList<PointCluster> blobs, int cornerId, int sizeX, int sizeY) {
        // Limit is 7% of the search box area, e.g. 260x360 gives 6552 pixels; strictly larger
        // blobs are dropped.
        int maxPix = (int) (0.07D * sizeX * sizeY);
        for (Iterator<PointCluster> iterator = blobs.iterator(); iterator.hasNext(); ) {
            PointCluster b = iterator.next();
            int pix = b.getCount();
            if (pix > maxPix) {
                LOGGER.log(Level.FINE, "removing one with pixels=" + pix + " (>" + maxPix + "; corner=" + cornerId + ")");
                iterator.remove();
            }
        }
    }

    /**
     * Removes any entries from {@code blobs} that are sparse (usually is a closed line.).
     * <p/>
     * Sparseness is defined as the ratio between activated pixels and enclosing area. For a filled square, the ratio is 100%.
     */
    private void removeSparseBlobs(ArrayList<PointCluster> blobs, int cornerId) {
        double minPixelRatio = .1D;
        for (Iterator<PointCluster> iterator = blobs.iterator(); iterator.hasNext(); ) {
            PointCluster blob = iterator.next();
            // Fill ratio is pixels over bounding-box area; e.g. a 50x50 outline with 196 pixels
            // gives 0.078 and is removed, while a filled square gives 1.0.
            double enclosingArea = blob.getWidth() * blob.getHeight();
            double pixelRatio = ((double) blob.getCount()) / enclosingArea;
            if (pixelRatio < minPixelRatio) {
                LOGGER.log(Level.FINE, "removing one with pixelRatio=" + pixelRatio + " (<" + minPixelRatio + "; corner=" + cornerId + ")");
                iterator.remove();
            }
        }
    }

    /**
     * Black regions of the current image inside rect, keyed by region node; buildRegionMap may
     * shrink rect in place.
     */
    public Map<UnionNode, PointCluster> findBlobs(Rectangle rect) {
        return labelBlobs(rect, image, null);
    }

    public ArrayList<PointCluster> findBlobsSorted(Rectangle rect, Comparator<PointCluster> comparator) {
        final Map<UnionNode, PointCluster> blobs = labelBlobs(rect, image, null);
        final ArrayList<PointCluster> points = new ArrayList<>(blobs.values());
        Collections.sort(points, comparator);
        return points;
    }

    /**
     * Same labelling for non-black pixels, sorted by PointCluster's natural order instead of a
     * comparator.
     */
    public ArrayList<PointCluster> findWhiteBlobs(Rectangle rect) {
        final Grid2 whiteRegionMap = buildRegionMap(rect, image, true, null);
        final Map<UnionNode, PointCluster> blobs = collectBlobStats(whiteRegionMap, rect);
        final ArrayList<PointCluster> sorted = new ArrayList<>(blobs.values());
        Collections.sort(sorted);
        return sorted;
    }

    /**
     * A non-null answerData only adds the debug dump in buildRegionMap; the labelling itself is
     * the same.
     */
    public static Map<UnionNode, PointCluster> labelBlobs(Rectangle rect, LoadedImage image, RecoAnswerData answerData) {
        final Grid2 regionMap = buildRegionMap(rect, image, false, answerData);
        return collectBlobStats(regionMap, rect);
    }

    public static ArrayList<PointCluster> labelBlobsSorted(Rectangle rect, LoadedImage image, RecoAnswerData answerData, Comparator<PointCluster> comparator) {
        final Grid2 regionMap = buildRegionMap(rect, image, false, answerData);
        final Map<UnionNode, PointCluster> blobs = collectBlobStats(regionMap, rect);
        final ArrayList<PointCluster> sorted = new ArrayList<>(blobs.values());
        Collections.sort(sorted, comparator);
        return sorted;
    }

    /**
     * A null comparator makes Collections.sort use PointCluster's natural ordering, which
     * measureTopBlobs relies on.
     */
    public static List<PointCluster> sortBlobs(Grid2 regionMap, Rectangle rect, Comparator<PointCluster> comparator) {
        final Map<UnionNode, PointCluster> blobs = collectBlobStats(regionMap, rect);
        final ArrayList<PointCluster> sorted = new ArrayList<>(blobs.values());
        Collections.sort(sorted, comparator);
        return sorted;
    }

    public static Map<UnionNode, PointCluster> collectBlobStats(Grid2 regionMap, Rectangle rect) {
        // Every listed node gets an empty cluster bounded by the rect size before points are
        // added, so the map has one entry per node.
        final Map<UnionNode, PointCluster> collector = new HashMap<>();

        // initialize
        for (UnionNode disjointSet : regionMap.getNodes()) {
            collector.put(disjointSet, new PointCluster(new Rectangle(0, 0, rect.width, rect.height)));
        }

        // Coordinates passed to addPoint are relative to rect, not the image; cells whose node is
        // not a key, including empty cells, are skipped.
        for (int y = 0; y < rect.height; y++) {
            for (int x = 0; x < rect.width; x++) {
                UnionNode disjointSet = regionMap.getCell(x, y);
                if (collector.get(disjointSet) != null)
                    collector.get(disjointSet).addPoint(x, y);
            }
        }
        return collector;
    }

    /**
     * Finds all interconnected points of black pixels (white pixels if {@code invert} is set) in the given
     * rectangle within the given image.
     * <p/>
     * The map will have a size of {@code rect.width X rect.height} entries.
     * <p/>
     * The value in the resulting field represents the disjunct set of points the point at the given location
     * belongs to.
     *
     * @return the region map together with the list of its distinct sets.
     */
    public static Grid2 buildRegionMap(Rectangle rect, LoadedImage image, boolean invert, RecoAnswerData answerData) {
        // The array is sized before clipping and keeps the requested size while the loops cover
        // only the clipped part; rect itself is shrunk in place, which callers see afterwards.
        UnionNode[][] regionMap = new UnionNode[rect.width][rect.height];
        if ((rect.x + rect.width) > image.getWidth()) {
            rect.width = image.getWidth() - rect.x;
        }
        if ((rect.y + rect.height) > image.getHeight()) {
            rect.height = image.getHeight() - rect.y;
        }
        for (int y = 0; y < rect.height; y++) {
            for (int x = 0; x < rect.width; x++) {
                /* The current pixel 'cx' is merged into the set of its left neighbour 'ax'
                 * and into the set of the pixel above it. */
                int cx = x;
                int ax = x - 1;
                // XOR with invert selects black pixels when invert is false and non-black pixels
                // when it is true.
                if (invert ^ image.isBlack(cx + rect.x, y + rect.y)) {
                    regionMap[cx][y] = new UnionNode();
                    if (cx > 0) {
                        if (regionMap[x - 1][y] != null) {
                            // Merging only with the left and upper neighbours gives
                            // 4-connectivity, so pixels touching only diagonally form separate
                            // regions; both cells then hold the node union returns.
                            UnionNode merge = regionMap[ax][y].union(regionMap[cx][y]);
                            regionMap[ax][y] = merge;
                            regionMap[cx][y] = merge;
                        }
                    }
                    if (y > 0) {
                        if (regionMap[x][y - 1] != null) {
                            UnionNode merge = regionMap[x][y - 1].union(regionMap[cx][y]);
                            regionMap[x][y - 1] = merge;
                            regionMap[cx][y] = merge;
                        }
                    }
                }
            }
        }
        // A second pass collects the root of each filled cell via find, giving one node per
        // connected region, in no fixed order since it comes from a HashSet.
        final Set<UnionNode> nodes = new HashSet<>();
        for (int y = 0; y < rect.height; y++) {
            for (int x = 0; x < rect.width; x++) {
                // if this is a connected component, its representing union is found here:
                if (regionMap[x][y] != null)
                    nodes.add(regionMap[x][y].find());
            }
        }
        ArrayList<UnionNode> nodesList = new ArrayList<>(nodes);
        if (answerData != null) {
            writeDebugImage(rect, answerData, regionMap, nodesList);
        }
        return new Grid2(nodesList, regionMap);
    }

    private static void writeDebugImage(Rectangle rect, RecoAnswerData answerData, UnionNode[][] regionMap, ArrayList<UnionNode> nodesList) {
        // Returns early unless FINE logging is enabled, so the text map and PNG are built only
        // when they would be logged.
        if (!LOGGER.isLoggable(Level.FINE))
            return;
        BufferedImage debugImage = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
        StringBuilder mapSb = new StringBuilder();
        mapSb.append("[x=").append(rect.x).append(",y=").append(rect.y).
                append(",width=").append(rect.width).append(",height=").append(rect.height).
                append("] ").append(answerData == null ? "n/a" : answerData.getQuestionId()).
                append(", ").append(answerData == null ? "n/a" : answerData.getId()).append(":\n");
        mapSb.append("    |");
        for (int i = 0; i < rect.width; i++) {
            // Header and rows use two-digit numbers; each region prints as its list index plus one
            // and empty cells as spaces.
            mapSb.append(String.format("%02d|", i));
        }
        mapSb.append("\n");
        Graphics graphics = debugImage.getGraphics();
        Graphics2D g2d = (Graphics2D) graphics;
        for (int y = 0; y < rect.height; y++) {

            mapSb.append(String.format("%02d: |", y));
            for (int x = 0; x < rect.width; x++) {
                UnionNode disjointSet = regionMap[x][y];
                if (disjointSet != null) {
                    // assign colors according to the idx of the disjoint set corresponding to this node.
                    int idx = nodesList.indexOf(disjointSet.find());
                    // Grey level is the region index modulo 256, so region 256 is drawn like
                    // region 0.
                    int color = idx % 256;
                    g2d.setColor(new Color(color, color, color));
                    g2d.drawLine(x, y, x + 1, y + 1);
                    mapSb.append(String.format("%02d|", idx + 1));
                } else
                    mapSb.append("  |");
            }
            mapSb.append("\n");
        }
        LOGGER.log(Level.FINE, mapSb.toString());

        try {
            // The PNG goes to a temp file; an IOException is logged and not propagated.
            final File tempOut = TempFiles.createTempFile("framef", "png");
            Stuff.writeImage(debugImage, "png", tempOut);
            debugImage.flush();
            LOGGER.log(Level.INFO, "Wrote debug file to " + tempOut.getAbsolutePath());
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "While writing debug file", e);
        }
    }

    /**
     * Measures the up to 4 largest white blobs that do not touch the border of the rectangle and returns
     * their total pixel count and their number.
     */
    public static int[] measureTopBlobs(Rectangle rect, LoadedImage image, RecoAnswerData answerData) {
        // Labels non-black regions inside rect.
        final Grid2 regionMap = buildRegionMap(rect, image, true, answerData);
        // remove all regions touching the border
        final Set<UnionNode> toKill = new HashSet<>();
        final int w = regionMap.getRowCount();
        // An empty grid returns {0, 0} before the border loops, which index w - 1 and h - 1.
        if (w == 0) {
            LOGGER.log(Level.FINE, "no white pixels found");
            return new int[]{0, 0};
        }
        final int h = regionMap.getColumnCount();

        // Every region with a cell on an outer row or column is removed; getRowCount serves as the
        // x extent and getColumnCount as the y extent.
        for (int x = 0; x < w; x++) {
            toKill.add(regionMap.getCell(x, 0));
            toKill.add(regionMap.getCell(x, h - 1));
        }
        for (int y = 0; y < h; y++) {
            toKill.add(regionMap.getCell(0, y));
            toKill.add(regionMap.getCell(w - 1, y));
        }
        for (UnionNode kill : toKill) {
            regionMap.removeNode(kill);
        }
        final List<PointCluster> points = sortBlobs(regionMap, rect, null);
        // The minimum is capped at 10 pixels; e.g. a 2000x3000 image gives 5E-7 times 6,000,000 =
        // 3, so blobs under 3 pixels go.
        final int minPixels = Math.min(((int) (5E-7D * image.getWidth() * image.getHeight())), 10);
        removeSmallBlobs(points, minPixels);
        int pixels = 0;
        int count = 0;
        // Sums the last up to four entries of the naturally sorted list; with two blobs left it
        // returns their total and 2.
        for (int i = points.size() - 1; i >= 0 && i >= points.size() - 4; i--) {
            final PointCluster pc = points.get(i);
            pixels += pc.getCount();
            count += 1;
        }
        return new int[]{pixels, count};
    }

    public static void removeSmallBlobs(List<PointCluster> blobs, int minPixels) {
        for (Iterator<PointCluster> iterator = blobs.iterator(); iterator.hasNext(); ) {
            PointCluster cluster = iterator.next();
            // Only counts strictly below minPixels are removed; the list must support removal
            // through its iterator.
            if (cluster.getCount() < minPixels) {
                iterator.remove();
            }
        }
    }

    /**
     * Corner getters return image-pixel positions from the last detectCorners, or null for corners
     * not found or pruned.
     */
    public Point getTopLeft() {
        return topLeft;
    }

    public Point getTopRight() {
        return topRight;
    }

    public Point getBottomRight() {
        return bottomRight;
    }

    public Point getBottomLeft() {
        return bottomLeft;
    }

    /**
     * Discarded getters return the first position pruned for that corner in the last
     * detectCorners, or null if it was kept or never found.
     */
    public Point getDiscardedTopLeft() {
        return discardedTopLeft;
    }

    public Point getDiscardedTopRight() {
        return discardedTopRight;
    }

    public Point getDiscardedBottomLeft() {
        return discardedBottomLeft;
    }

    public Point getDiscardedBottomRight() {
        return discardedBottomRight;
    }

    /**
     * Finds smallTemplate in bigImage by comparing all possible offsets for 'missing black pixels'.
     */
    public static Point matchTemplate(LoadedImage bigImage, LoadedImage smallTemplate) {
        int bigWidth = bigImage.getWidth();
        int bigHeight = bigImage.getHeight();
        int smallWidth = smallTemplate.getWidth();
        int smallHeight = smallTemplate.getHeight();
        // minX stays null until some offset is scored, which is how a null result signals that no
        // offset was tried.
        Integer minX = null;
        int minY = -1;
        int minScore = Integer.MAX_VALUE;
        // The edge search reaches past the image by a fifth of the template's width and height,
        // e.g. 10 pixels for a 50-pixel-wide template.
        final int fivePercentW = smallWidth / 5;
        final int fivePercentH = smallHeight / 5;
        // The in-image scan covers x from 0 to bigWidth - smallWidth - 1 and likewise for y; the
        // strict comparison keeps the first lowest-scoring offset in x-outer, y-inner order.
        for (int x = 0; x < bigWidth - smallWidth; x++) {
            for (int y = 0; y < bigHeight - smallHeight; y++) {
                final LoadedImage sub = bigImage.getSubimage(x, y, smallWidth, smallHeight);
                final int score = countMissingBlack(sub, smallTemplate);
                if (score < minScore) {
                    minX = x;
                    minY = y;
                    minScore = score;
                }
            }
        }
        // Only when no offset covered every black template pixel are partly outside offsets tried:
        // left and right strips over the widened y range, then top and bottom strips over the
        // in-image x range.
        if (minScore > 0) {
            for (int y = -fivePercentH; y < bigHeight - smallHeight + fivePercentH; y++) {

                for (int x = -fivePercentW; x < 0; x++) {
                    final LoadedImage sub = bigImage.getSubimage(x, y, smallWidth, smallHeight);
                    final int score = countMissingBlack(sub, smallTemplate);
                    if (score < minScore) {
                        minX = x;
                        minY = y;
                        minScore = score;
                    }
                }
                for (int x = bigWidth - smallWidth; x < bigWidth - smallWidth + fivePercentW; x++) {
                    final LoadedImage sub = bigImage.getSubimage(x, y, smallWidth, smallHeight);
                    final int score = countMissingBlack(sub, smallTemplate);
                    if (score < minScore) {
                        minX = x;
                        minY = y;
                        minScore = score;
                    }
                }
            }
            for (int x = 0; x < bigWidth - smallWidth; x++) {
                for (int y = -fivePercentH; y < 0; y++) {
                    final LoadedImage sub = bigImage.getSubimage(x, y, smallWidth, smallHeight);
                    final int score = countMissingBlack(sub, smallTemplate);
                    if (score < minScore) {
                        minX = x;
                        minY = y;
                        minScore = score;
                    }
                }
                for (int y = bigHeight - smallHeight; y < bigHeight - smallHeight + fivePercentH; y++) {
                    final LoadedImage sub = bigImage.getSubimage(x, y, smallWidth, smallHeight);
                    final int score = countMissingBlack(sub, smallTemplate);
                    if (score < minScore) {
                        minX = x;
                        minY = y;
                        minScore = score;
                    }
                }
            }

        }
        if (minX == null) {
            return null;
        }
        return new Point(minX, minY);
    }

    private static int countMissingBlack(LoadedImage sub, LoadedImage smallTemplate) {
        // Counts black template pixels that are not black in the window, iterating over the
        // window's size; e.g. 100 black template pixels with 3 uncovered score 3, and 0 means all
        // are covered.
        int count = 0;
        for (int x = 0; x < sub.getWidth(); x++) {
            for (int y = 0; y < sub.getHeight(); y++) {
                if (smallTemplate.isBlack(x, y))
                    if (!sub.isBlack(x, y))
                        count++;
            }
        }
        return count;
    }


}
