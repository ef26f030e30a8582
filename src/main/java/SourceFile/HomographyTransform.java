/*
 * Subclass that only hands its arguments on to PerspectiveTransform. The mapping is either
 * computed from four reference points and their four targets, or rebuilt from coefficients already
 * stored with a page. No computation of its own happens here.
 */
package SourceFile;

import de.talvano.zensus.paper.DoublePoint;

import java.awt.Point;

/**
 * The mapping between page coordinates and image coordinates that recognition computes from the
 * four corner marks of a scanned page; see {@link PerspectiveTransform} for the computation.
 */
public class HomographyTransform extends PerspectiveTransform
{
	public HomographyTransform(Point refTl, Point refTr, Point refBl, Point refBr, DoublePoint target1, DoublePoint target2, DoublePoint target3, DoublePoint target4)
	{
		super(refTl, refTr, refBl, refBr, target1, target2, target3, target4);
	}

	/**
	 * @param transformation the coefficients as stored with the page, see {@link #getMatrix()}
	 */
	public HomographyTransform(double[] transformation)
	{
		// Rebuilds a mapping without recomputing it from corner marks.
		super(transformation);
	}
}
