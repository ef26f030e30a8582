package de.talvano.zensus.paper;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Axis-aligned rectangle in double precision with the top-left corner at x, y and size w, h; no
 * check keeps w or h non-negative.
 */
public class DoubleRectangle implements Serializable {
	private static final long serialVersionUID = -113497014220757126L;

	public double x, y, w, h;

	@SuppressWarnings("unused")
	private DoubleRectangle() {
		
	}
	
	public DoubleRectangle(double x, double y, double w, double h) {
		super();
		this.h = h;
		this.w = w;
		this.x = x;
		this.y = y;
	}
	
	public DoubleRectangle(DoubleRectangle copy) {
		super();
		this.h = copy.h;
		this.w = copy.w;
		this.x = copy.x;
		this.y = copy.y;
	}
	
	public DoubleRectangle(Rectangle r) {
		super();
		this.x = r.x;
		this.y = r.y;
		// Rectangle fields are ints, so the copy is exact.
		this.h = r.height;
		this.w = r.width;
	}
	
	public String toString() {
		return "; x = " + x + "; y = "  + y + "; w = " + w + "; h = " + h;
	}
	
	public double getX() {
		return x;
	}
	public double getHeight() {
		return h;
	}
	public double getWidth() {
		return w;
	}
	public double getY() {
		return y;
	}
	
	/**
	 * Prüft, ob dd als Argument übergebene Rechteck (mit Toleranz) vollständig
	 * im aktuellen Rechteck liegt.
	 *
	 * @param dd das andere Rechteck
	 * @param tolerance eine Toleranz
	 * @return true wenn es enthalten ist sonst false
	 */
	public boolean contains(DoubleRectangle dd, double tolerance) {
		// Only the containing rectangle is widened by the tolerance on each side; with x = 0, w =
		// 10, tolerance 1, an inner right edge up to 11 passes.
		return dd.x >= x - tolerance && dd.y >= y - tolerance &&
						dd.x + dd.w <= x + tolerance + w &&
						dd.y + dd.h <= y + h + tolerance;
	}
	
	/**
	 * Prüft, ob sich die beiden Rechtecke überschneiden, wobei jedes um die halbe
	 * Toleranz nach allen Seiten vergrößert wird.
	 *
	 * @param r2 das andere Rechteck
	 * @param tolerance eine Toleranz
	 * @return true wenn sie sich überschneiden sonst false
	 */
	public boolean intersects(DoubleRectangle r2, double tolerance) {
		// Each rectangle grows by half the tolerance per side, so the gap they bridge is the full
		// tolerance: edges 10 and 11 apart still intersect with tolerance 1.
		tolerance /= 2;
		Rectangle2D r1 = new Rectangle2D.Double(x - tolerance, y - tolerance,
						w + 2*tolerance, h + 2*tolerance);
		Rectangle2D r2Self = new Rectangle2D.Double(r2.x - tolerance, r2.y - tolerance, 
						r2.w + 2*tolerance, r2.h + 2*tolerance);
				
		// Rectangle2D.intersects needs a positive overlap area, so rectangles that only touch
		// after widening do not count.
		return r1.intersects(r2Self);
	
	}
}
