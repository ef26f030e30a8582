/*
 * A mutable point with double coordinates and a flag that lets an instance stand for "no point"
 * without being a null reference. Every setLocation overload given real coordinates clears the
 * flag, while a null or null-flagged source sets it. toString, toAwtPoint, equals and hashCode all
 * read the flag.
 */
package de.talvano.zensus.paper;

import java.awt.Point;
import java.io.Serializable;

public class DoublePoint implements Serializable {
	private static final long serialVersionUID = -4877149001732459409L;

	public double x;
	public double y;
	private boolean iAmNull = false;

	public DoublePoint(){}

	public DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public DoublePoint(Point pnt) {
		setLocation(pnt);
	}

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
		iAmNull = false;
	}

	public void setLocation(Point pnt) {
		if (pnt == null) {
			// The coordinates keep their old values; only the flag marks the point as absent, so a
			// point built from a null Point is flagged but holds (0, 0).
			iAmNull = true;
			return;
		}
		setLocation(pnt.getX(), pnt.getY());
	}

	public void setLocation(DoublePoint pnt) {
		if (pnt == null || pnt.isNull()) {
			iAmNull = true;
			return;
		}
		setLocation(pnt.x, pnt.y);
	}

	/**
	 * Setzt keine Location, sondern erklärt dieses Objekt einfach zu Null.
	 */
	public void setNull() {
		iAmNull = true;
	}

	@Override
	public String toString() {
		if (iAmNull)
			return "DP(null)";
		return "DP(" + x + "," + y + ")";
	}

	public Point toAwtPoint() {
		if (iAmNull)
			return null;
		// The cast truncates toward zero, so (2.7, -2.7) becomes (2, -2).
		return new Point((int) x, (int) y);
	}

	public void reset() {
		iAmNull = false;
		x = 0;
		y = 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		DoublePoint dp = (DoublePoint) o;
		if (this.iAmNull != dp.iAmNull)
			return false;
		if (Double.compare(dp.x, x) != 0)
			return false;
		if (Double.compare(dp.y, y) != 0)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		// Because != treats 0.0 and -0.0 as equal, both hash to 0L here. For x = 1.0 the bits
		// 0x3FF0000000000000 fold to 0x3FF00000.
		temp = x != +0.0d ? Double.doubleToLongBits(x) : 0L;
		result = (int) (temp ^ (temp >>> 32));
		temp = y != +0.0d ? Double.doubleToLongBits(y) : 0L;
		result = 29 * result + (int) (temp ^ (temp >>> 32));
		result = 29 * result + (iAmNull ? 1 : 0);
		return result;
	}

	public boolean isNull() {
		return iAmNull;
	}
}
