/*
 * Affine transform set up as a quarter turn counterclockwise, as seen on Java2D's y-down screen.
 */
package SourceFile;

import java.awt.geom.AffineTransform;

class RotatedTransform extends AffineTransform {

	/**
	 * Konstruktor.
	 */
	RotatedTransform() {
		super();
		final double angle = -Math.toRadians(90.);
		rotate(angle);
	}
}
