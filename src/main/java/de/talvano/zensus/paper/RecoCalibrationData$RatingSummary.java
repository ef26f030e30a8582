package de.talvano.zensus.paper;

import java.util.LinkedList;
import java.util.List;

/**
 * Running min, max and average of the gray and inner-white values for one OType and state.
 */
public class RecoCalibrationData$RatingSummary
{
	double	             minGrayRating	          = Double.MAX_VALUE;
	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative one, so the max
	 * stays at least that tiny positive value; with no samples, min stays at MAX_VALUE.
	 */
	double	             maxGrayRating	          = Double.MIN_VALUE;
	private Double	     avgGrayRating	          = null;
	private LinkedList<Double>	grayRatings	          = new LinkedList<>();

	double	             minInnerWhite	          = Double.MAX_VALUE;
	double	             maxInnerWhite	          = Double.MIN_VALUE;
	private Double	     avgInnerWhite	          = null;
	private LinkedList<Double>	innerWhiteValues	  = new LinkedList<>();
	/**
	 * These counts start at 0 and are never set to a large value, so the minimum never rises above
	 * 0 for non-negative counts.
	 */
	private int	         minInnerWhiteCompCount;
	private int	         maxInnerWhiteCompCount;
	private LinkedList<Integer>	innerWhiteCompCountValues	= new LinkedList<>();

	public void addGrayValue(double gv)
	{
		maxGrayRating = Math.max(maxGrayRating, gv);
		minGrayRating = Math.min(minGrayRating, gv);
		grayRatings.add(gv);
		// Setting the cached average to null forces getAvgGrayRating to recompute it after a new
		// sample.
		avgGrayRating = null;
	}

	public void addInnerWhiteValue(double iw, int comCount)
	{
		maxInnerWhite = Math.max(maxInnerWhite, iw);
		minInnerWhite = Math.min(minInnerWhite, iw);
		innerWhiteValues.add(iw);

		maxInnerWhiteCompCount = Math.max(maxInnerWhiteCompCount, comCount);
		minInnerWhiteCompCount = Math.min(minInnerWhiteCompCount, comCount);
		innerWhiteCompCountValues.add(comCount);

		avgInnerWhite = null;
	}

	public double getAvgGrayRating()
	{
		if (avgGrayRating == null)
		{
			if (grayRatings.isEmpty())
			{
				// An empty list returns 0 without caching, so samples added later are still
				// averaged.
				return 0;
			}
			avgGrayRating = 0d;
			for (Double tmp : grayRatings)
			{
				avgGrayRating += tmp;
			}
			avgGrayRating /= grayRatings.size();
		}
		return avgGrayRating;
	}

	public double getAvgInnerWhite()
	{
		if (avgInnerWhite == null)
		{
			if (innerWhiteValues.isEmpty())
			{
				return 0;
			}
			avgInnerWhite = 0d;
			for (Double tmp : innerWhiteValues)
			{
				avgInnerWhite += tmp;
			}
			avgInnerWhite /= innerWhiteValues.size();
		}
		return avgInnerWhite;
	}

	public double getMaxGrayRating()
	{
		return maxGrayRating;
	}

	public double getMinGrayRating()
	{
		return minGrayRating;
	}

	public double getMaxInnerWhite()
	{
		return maxInnerWhite;
	}

	public double getMinInnerWhite()
	{
		return minInnerWhite;
	}

	public int getMaxInnerWhiteCompCount()
	{
		return maxInnerWhiteCompCount;
	}

	public int getMinInnerWhiteCompCount()
	{
		return minInnerWhiteCompCount;
	}

	public List<Double> getInnerWhiteValues()
	{
		return innerWhiteValues;
	}

	public List<Double> getGrayRatings()
	{
		return grayRatings;
	}

	/**
	 * Replaces the stats with fixed values and drops the samples; the avg stays cached until
	 * addGrayValue clears it, and later samples are then averaged without the override.
	 */
	public void overrideGrayValues(double minGray, double avgGray, double maxGray)
	{
		minGrayRating = minGray;
		maxGrayRating = maxGray;
		avgGrayRating = avgGray;
		grayRatings.clear();
	}
}
