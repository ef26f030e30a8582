/*
 * Maps coordinates through six coefficients, x' = m0 + m1·x + m2·y and y' = m3 + m4·x + m5·y. The
 * first constructor fits them so that the target points land on the detected reference points.
 * Each three-point subset gives a 6×6 linear system that EquationSystem solves. The matrix is
 * chosen by which reference point is null, or the four fits are averaged when none is null. The
 * second constructor takes the coefficients directly. transform, transformRect and
 * toAffineTransform all read the same matrix.
 */
package SourceFile;

import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class PerspectiveTransform implements PageTransform
{
	private double[] matrix;

	/**
	 * One equations array and one EquationSystem serve all four fits, so each fit overwrites the
	 * rows of the previous one; a subset that holds a null reference point gives a null matrix.
	 */
	public PerspectiveTransform(Point refTl, Point refTr, Point refBl, Point refBr, DoublePoint target1, DoublePoint target2, DoublePoint target3, DoublePoint target4)
	{
		double[][] matrices = new double[4][];
		double[][] equations = new double[6][];
		EquationSystem system = new EquationSystem(6, equations);
		matrices[0] = computeHomography(equations, target1, target2, target3, refTl, refTr, refBl, system); //first three reference points;
		matrices[1] = computeHomography(equations, target1, target2, target4, refTl, refTr, refBr, system); //first, second and fourth reference points;
		matrices[2] = computeHomography(equations, target1, target3, target4, refTl, refBl, refBr, system); //first, third and fourth reference points;
		matrices[3] = computeHomography(equations, target2, target3, target4, refTr, refBl, refBr, system); //excluding the first reference point (usually top left)
		// If two or more reference points are null, every three-point subset contains a null, so
		// the branch that is picked stores a null matrix.
		if (refTl == null)
		{
			matrix = matrices[3]; //only TR, BL and BR were found, TL was bad
		} else if (refTr == null)
		{
			matrix = matrices[2]; //only TL, BL and BR were found, TR was bad
		} else if (refBl == null)
		{
			matrix = matrices[1]; //only TL, TR and BR were found, bottom left was bad
		} else if (refBr == null)
		{
			matrix = matrices[0]; //the bottom right point was bad
		} else
		{
			//all points were found
			matrix = new double[6];
			//average the four matrices out;
			for (int i = 0; i < 6; i++)
			{
				for (int j = 0; j < 4; j++)
				{
					matrix[i] += matrices[j][i];
				}
				matrix[i] = matrix[i] / 4;
			}
		}

	}

	/**
	 * Fits the mapping that sends the three target points onto the three reference points; it
	 * returns null without touching the equation rows when any of those reference points is null.
	 */
	private static double[] computeHomography(double[][] equations, DoublePoint target1, DoublePoint target2, DoublePoint target3
			, Point refTl, Point refTr, Point refBl, EquationSystem system)
	{
		double[] result;
		if (refTl == null || refTr == null || refBl == null)
		{
			result = null;
		} else
		{
			fillEquations(equations, target1, target2, target3, refTl, refTr, refBl);
			system.initialize(6, equations);
			result = system.solve();
		}
		return result;
	}


	public PerspectiveTransform(double[] transformation)
	{
		matrix = transformation;
	}

	/**
	 * Each row holds six coefficients followed by the right-hand side. Even rows constrain the x
	 * output and odd rows the y output, so three point pairs give exactly six equations for six
	 * unknowns.
	 */
	private static void fillEquations(double[][] equations, DoublePoint target1, DoublePoint target2, DoublePoint target3, Point referenceTl, Point referenceTr, Point referenceBl)
	{
		equations[0] = new double[]{1, target1.x, target1.y, 0, 0, 0, referenceTl.x};
		equations[1] = new double[]{0, 0, 0, 1, target1.x, target1.y, referenceTl.y};
		equations[2] = new double[]{1, target2.x, target2.y, 0, 0, 0, referenceTr.x};
		equations[3] = new double[]{0, 0, 0, 1, target2.x, target2.y, referenceTr.y};
		equations[4] = new double[]{1, target3.x, target3.y, 0, 0, 0, referenceBl.x};
		equations[5] = new double[]{0, 0, 0, 1, target3.x, target3.y, referenceBl.y};
	}


	public void transform(DoublePoint source, Point2D target)
	{
		transform(source.x, source.y, target);
	}

	/**
	 * With matrix {10, 1, 0, 20, 0, 1}, the point (5, 7) becomes (15, 27); a java.awt.Point target
	 * rounds the result to whole pixels.
	 */
	@Override
	public void transform(double x, double y, Point2D target)
	{
		if (target == null)
		{
			target = new Point();
		}
		target.setLocation(matrix[0] + matrix[1] * x + matrix[2] * y,
				matrix[3] + matrix[4] * x + matrix[5] * y);
	}


	@Override
	public double[] getMatrix()
	{
		return matrix;
	}


	@Override
	public void transformRect(DoubleRectangle fr, Point[] fpRRect)
	{
		if (fr != null)
		{
			transform(fr.x, fr.y, fpRRect[0]);
			transform(fr.x + fr.w, fr.y, fpRRect[1]);
			transform(fr.x + fr.w, fr.y + fr.h, fpRRect[2]);
			transform(fr.x, fr.y + fr.h, fpRRect[3]);
		}

	}


	/**
	 * Not supported for this transform; returns null.
	 */

	public ArrayList<Point> createPoints()
	{
		return null;
	}

	public ArrayList<DoubleRectangle> createRectangles()
	{
		return null;
	}


	/**
	 * Rearranges the coefficients into AffineTransform's (m00, m10, m01, m11, m02, m12) order so
	 * both give the same mapping; a null matrix gives null.
	 */
	public AffineTransform toAffineTransform()
	{
		if (matrix == null)
		{
			return null;
		}
		return new AffineTransform(matrix[1], matrix[4], matrix[2], matrix[5], matrix[0], matrix[3]);
	}

	/**
	 * Delegates to createRectangles, so it returns null as well.
	 */
	@Override
	public List getRectangles()
	{
		return createRectangles();
	}

	@Override
	public List getPoints()
	{
		return createPoints();
	}
}
