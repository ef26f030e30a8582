/*
 * Turns Swing mouse events on a scaled page preview into page coordinates for subclass hooks, and
 * maps pointer positions over a rectangle to cursor constants for resizing and moving. Each
 * event's x and y are converted separately: first through a lazily built homography from the page
 * size to the scaled page size, then through the inverse of a lazily built scale transform, and
 * finally clamped to the page width or height. Clicks are buffered by a Swing timer. If the timer
 * expires, a single click is reported as a released click. If a second click arrives within the
 * interval, it stops the timer and is reported as a pressed click. setScale drops the cached scale
 * transform so the next conversion rebuilds it.
 */
package SourceFile;

import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

public abstract class AbstractMouseHandler implements ActionListener, MouseListener, MouseMotionListener {
    /**
     * Click grouping window in milliseconds, read from the desktop property
     * awt.multiClickInterval, falling back to 300 when the toolkit does not provide it.
     */
    private static final int multiClickInterval = (Integer) (Toolkit
            .getDefaultToolkit().getDesktopProperty("awt.multiClickInterval") == null ? 300
            : Toolkit.getDefaultToolkit()
            .getDesktopProperty("awt.multiClickInterval"));
    private static final Logger logger = Logger
            .getLogger(AbstractMouseHandler.class.getName());
    /**
     * Zoom factor of the preview; it divides the handle tolerance and builds the scale transform.
     */
    private double scale = 1.0D;
    /**
     * Cached scale transform; null until first use and again after setScale.
     */
    private AffineTransform transform;
    /**
     * Built once from the PdfPreview page sizes on the first conversion and kept for this
     * handler's lifetime.
     */
    private HomographyTransform pageBounds;
    /**
     * When it expires, it calls actionPerformed on this handler, which stops it again so it fires
     * at most once per buffered click.
     */
    private Timer clickTimer = new Timer(multiClickInterval, this);
    /**
     * Most recent single or double click, replayed as a released click if the timer expires.
     */
    private MouseEvent pendingEvent;

    @Override
    public void mouseClicked(MouseEvent e) {
        // Triple and higher clicks skip the timer and report a pressed click at once.
        if (e.getClickCount() > 2) {
            firePressedEvent(e);
        } else {
            pendingEvent = e;

            // a second click within the interval counts as a double click, otherwise the timer fires the single click
            if (clickTimer.isRunning()) {
                clickTimer.stop();
                firePressedEvent(e);
            } else {
                // restart also starts a stopped timer, so the interval is counted from this click.
                clickTimer.restart();
            }

        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Stopping first keeps the repeating timer from firing again for the same click.
        clickTimer.stop();
        fireReleasedEvent(pendingEvent);
    }

    private void firePressedEvent(MouseEvent ev) {
        float x = this.toPageX(ev.getX());
        float y = this.toPageY(ev.getY());
        this.firePressedClick(ev.getButton(), Math.round(x), Math.round(y),
                LineSpacingDefaults.toDouble(x), LineSpacingDefaults.toDouble(y));
    }

    /**
     * Empty hook for subclasses; the first argument carries the mouse button, not a click count.
     */
    public void firePressedClick(int clickCount, int pageX, int pageY, double pdfPageX, double pdfPageY) {
    }

    private void fireReleasedEvent(MouseEvent ev) {
        float x = this.toPageX(ev.getX());
        float y = this.toPageY(ev.getY());
        this.fireReleasedClick(ev.getButton(), Math.round(x), Math.round(y),
                LineSpacingDefaults.toDouble(x), LineSpacingDefaults.toDouble(y));
    }

    /**
     * Empty hook called when the click timer expires, with the same argument layout as
     * firePressedClick.
     */
    public void fireReleasedClick(int clickCount, int pageX, int pageY, double pdfPageX, double pdfPageY) {
    }

    /**
     * Clearing the cached transform makes getTransform rebuild it with the new factor; the page
     * mapping is left unchanged.
     */
    void setScale(double scale) {
        this.scale = scale;
        this.transform = null;
    }

    /**
     * Lazily builds a uniform scale by the current factor.
     */
    private AffineTransform getTransform() {
        if (this.transform == null) {
            this.transform = AffineTransform.getScaleInstance(scale, scale);
        }
        return this.transform;
    }

    public abstract void mousePressedAt(int clickCount, int pageX, int pageY, double pdfPageX, double pdfPageY);

    protected abstract void mouseDraggedAt(int pageX, int pageY, double pdfPageX, double pdfPageY);

    public abstract void mouseMovedAt(int pageX, int pageY, double pdfPageX, double pdfPageY);

    protected abstract void mouseReleasedAt(int clickCount, int pageX, int pageY, double pdfPageX, double pdfPageY);

    /**
     * The point (x, 0) goes through the page mapping into an int Point, then through the inverse
     * scale, so at scale 2 a mapped x of 200 becomes 100. The result is clamped to
     * 0..PdfPreview.pageWidth, and because Point holds ints, each step rounds to whole units.
     */
    private float toPageX(int x) {
        Point resultPage = new Point();
        this.getPageBounds().transform(x, 0.0, resultPage);

        try {
            this.getTransform().createInverse().transform(resultPage, resultPage);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "", e);
        }
        return Math.min(PdfPreview.pageWidth, Math.max(0, resultPage.x));
    }

    /**
     * Same as toPageX but for y, clamped to 0..PdfPreview.pageHeight.
     */
    private float toPageY(int y) {
        Point resultPage = new Point();
        this.getPageBounds().transform(0.0, y, resultPage);

        try {
            this.getTransform().createInverse().transform(resultPage, resultPage);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "", e);
        }
        return Math.min(PdfPreview.pageHeight, Math.max(0, resultPage.y));
    }

    /**
     * Pairs the four corners of the page size, cast to int, with the four corners of the scaled
     * page size passed through LineSpacingDefaults.toPoints.
     */
    private HomographyTransform getPageBounds() {

        if (this.pageBounds == null) {
            this.pageBounds = new HomographyTransform(new Point(0, 0), new Point((int) PdfPreview.pageWidth, 0), new Point(0, (int) PdfPreview.pageHeight), new Point((int) PdfPreview.pageWidth, (int) PdfPreview.pageHeight), new DoublePoint(0, 0), new DoublePoint(LineSpacingDefaults.toPoints(PdfPreview.scaledPageWidth), 0), new DoublePoint(0, LineSpacingDefaults.toPoints(PdfPreview.scaledPageHeight)), new DoublePoint(LineSpacingDefaults.toPoints(PdfPreview.scaledPageWidth), LineSpacingDefaults.toPoints(PdfPreview.scaledPageHeight)));
        }

        return this.pageBounds;
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    /**
     * Final, so every press reaches subclasses as mousePressedAt, with the button number in the
     * clickCount slot and coordinates clamped to the page.
     */
    @Override
    public final void mousePressed(MouseEvent e) {
        float pageX = this.toPageX(e.getX());
        float pageY = this.toPageY(e.getY());
        this.mousePressedAt(e.getButton(), Math.round(pageX), Math.round(pageY),
                LineSpacingDefaults.toDouble(pageX), LineSpacingDefaults.toDouble(pageY));
    }

    /**
     * Unlike the other motion handlers this one is not final, so a subclass may override it and
     * bypass mouseDraggedAt.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        float pageX = this.toPageX(e.getX());
        float pageY = this.toPageY(e.getY());
        this.mouseDraggedAt(Math.round(pageX), Math.round(pageY),
                LineSpacingDefaults.toDouble(pageX), LineSpacingDefaults.toDouble(pageY));
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        float pageX = this.toPageX(e.getX());
        float pageY = this.toPageY(e.getY());
        this.mouseMovedAt(Math.round(pageX), Math.round(pageY),
                LineSpacingDefaults.toDouble(pageX), LineSpacingDefaults.toDouble(pageY));
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        float pageX = this.toPageX(e.getX());
        float pageY = this.toPageY(e.getY());
        this.mouseReleasedAt(e.getButton(), Math.round(pageX), Math.round(pageY),
                LineSpacingDefaults.toDouble(pageX), LineSpacingDefaults.toDouble(pageY));
    }

    /**
     * Delegates with a scale-adjusted tolerance; the result is a java.awt.Cursor type constant.
     */
    protected int getHandleAt(DoubleRectangle bounds, DoubleRectangle point, boolean checkY, boolean checkTopBottom, boolean checkLeftRight) {
        // Tolerance shrinks as zoom grows, so the grab zone stays the same size on screen; at
        // scale 2 it is half the point tolerance.
        return this.getHandleAt(bounds, point, checkY, checkTopBottom, checkLeftRight, tolerance / this.scale);
    }

    /**
     * Integer-rectangle variant; both rectangles are wrapped as DoubleRectangle before the same
     * test.
     */
    protected int getHandleAt(Rectangle bounds, Rectangle point, boolean checkY, boolean checkTopBottom, boolean checkLeftRight) {
        return this.getHandleAt(new DoubleRectangle(bounds), new DoubleRectangle(point), checkY, checkTopBottom, checkLeftRight, tolerance / this.scale);
    }

    /**
     * If bounds.contains rejects the point at errorDist, the default cursor is returned. Otherwise
     * each edge flag is true when the point lies strictly within errorDist of that edge. Corners
     * take priority over single edges, and edges over the interior; the interior gives MOVE when
     * checkY is set and HAND otherwise. Example: bounds x=10, w=20, errorDist 1 and point x=29.5
     * set east, since 29 < 29.5 < 31.
     */
    private int getHandleAt(DoubleRectangle bounds, DoubleRectangle point, boolean checkY, boolean checkTopBottom, boolean checkLeftRight, double errorDist) {
        if (bounds.contains(point, errorDist)) {

            int handle;
            // checkTopBottom enables the top and bottom edge tests and checkLeftRight the left and right ones.
            // Here "north" is the high-y edge.
            boolean north = checkTopBottom && bounds.y + bounds.h - errorDist < point.y && bounds.y + bounds.h + errorDist > point.y;
            boolean south = checkTopBottom && bounds.y - errorDist < point.y && bounds.y + errorDist > point.y;
            boolean west = checkLeftRight && bounds.x - errorDist < point.x && bounds.x + errorDist > point.x;
            boolean east = checkLeftRight && bounds.x + bounds.w - errorDist < point.x && bounds.x + bounds.w + errorDist > point.x;

            // The low-y edge flag selects the N cursors and the high-y one the S cursors.
            if (south) {
                if (east) {
                    handle = Cursor.NE_RESIZE_CURSOR;
                } else if (west) {
                    handle = Cursor.NW_RESIZE_CURSOR;
                } else {
                    handle = Cursor.N_RESIZE_CURSOR;
                }
            } else if (north) {
                if (east) {
                    handle = Cursor.SE_RESIZE_CURSOR;
                } else if (west) {
                    handle = Cursor.SW_RESIZE_CURSOR;
                } else {
                    handle = Cursor.S_RESIZE_CURSOR;
                }
            } else if (east) {
                handle = Cursor.E_RESIZE_CURSOR;
            } else if (west) {
                handle = Cursor.W_RESIZE_CURSOR;
            } else if (checkY) {
                handle = Cursor.MOVE_CURSOR;
            } else {
                handle = Cursor.HAND_CURSOR;
            }

            return handle;
        } else {
            return Cursor.DEFAULT_CURSOR;
        }
    }

    /**
     * Turns a drag from start to end into a delta rectangle (dx, dy, dw, dh) for the handle given
     * as a Cursor constant. An edge that moves with the pointer shifts the origin and shrinks the
     * size by the same amount: for NW with start (10,10) and end (13,14) the delta is (3, 4, -3,
     * -4). Other handles, including DEFAULT, give all zeros, and a null handle fails on unboxing.
     */
    public Rectangle getResizedRectangle(int startX, int startY, int endX, int endY, Integer currentHandle) {
        int dstX = 0, dstY = 0, dstW = 0, dstH = 0;

        switch (currentHandle) {
            case Cursor.MOVE_CURSOR:
                dstX = endX - startX;
                dstY = endY - startY;
                break;
            case Cursor.SW_RESIZE_CURSOR:
                // dstX is assigned inside the expression, so the origin moves by the drag and the
                // width shrinks by the same amount.
                dstW = -(dstX = (endX - startX));
                dstH = endY - startY;
                break;
            case Cursor.SE_RESIZE_CURSOR:
                dstW = endX - startX;
                dstH = endY - startY;
                break;
            case Cursor.S_RESIZE_CURSOR:
                dstH = endY - startY;

                break;
            case Cursor.NW_RESIZE_CURSOR:
                dstH = -(dstY = (endY - startY));
                dstW = -(dstX = (endX - startX));
                break;
            case Cursor.NE_RESIZE_CURSOR:
                dstH = -(dstY = (endY - startY));
                dstW = endX - startX;
                break;
            case Cursor.N_RESIZE_CURSOR:
                dstH = -(dstY = (endY - startY));

                break;
            case Cursor.E_RESIZE_CURSOR:
                dstW = endX - startX;
                break;
            case Cursor.W_RESIZE_CURSOR:
                dstW = -(dstX = (endX - startX));

                break;
            default:
        }

        return new Rectangle(dstX, dstY, dstW, dstH);
    }

    /**
     * Base grab distance for getHandleAt; being static, it is shared by every handler and every
     * zoom.
     */
    protected static final float tolerance = LineSpacingDefaults.toPoints(0.125F);

    /**
     * Double version with the vertical rules swapped relative to getResizedRectangle: here S
     * handles move the origin y, while N handles change only the height. For SE with start (0,0)
     * and end (5,-2) the delta is (0, -2, 5, 2).
     */
    public DoubleRectangle getResizedBounds(double startX, double startY, double endX, double endY, Integer currentHandle) {
        double dstX = 0, dstY = 0, dstW = 0, dstH = 0;

        switch (currentHandle) {
            case Cursor.MOVE_CURSOR:
                dstX = endX - startX;
                dstY = endY - startY;
                break;
            case Cursor.SW_RESIZE_CURSOR:
                dstW = -(dstX = (endX - startX));
                dstH = -(dstY = endY - startY);
                break;
            case Cursor.SE_RESIZE_CURSOR:
                dstW = endX - startX;
                dstH = -(dstY = endY - startY);
                break;
            case Cursor.S_RESIZE_CURSOR:
                dstH = -(dstY = endY - startY);

                break;
            case Cursor.NW_RESIZE_CURSOR:
                dstH = endY - startY;
                dstW = -(dstX = (endX - startX));
                break;
            case Cursor.NE_RESIZE_CURSOR:
                dstH = endY - startY;
                dstW = endX - startX;
                break;
            case Cursor.N_RESIZE_CURSOR:
                dstH = endY - startY;

                break;
            case Cursor.E_RESIZE_CURSOR:
                dstW = endX - startX;
                break;
            case Cursor.W_RESIZE_CURSOR:
                dstW = -(dstX = (endX - startX));

                break;
            default:
        }

        return new DoubleRectangle(dstX, dstY, dstW, dstH);
    }

}
