/*
 * Immutable plain value of four doubles; the constructor stores x1 in a, x2 in b, y in c and width
 * in d.
 */
package SourceFile;

/**
 * An extra mark printed on a page to locate it when scanned: a bar from x position a to b at the
 * height c, d thick (all in the page's units).
 */
public class SupplementalMark {
	final double a;
	final double b;
	final double c;
	final double d;

	SupplementalMark(double x1, double x2, double y, double width) {
		this.a = x1;
		this.b = x2;
		this.c = y;
		this.d = width;
	}
}
