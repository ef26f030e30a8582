/*
 * Compares two ItemResults by the green share of their rated total, reduced to -1, 0 or 1 by
 * signum.
 */
package SourceFile;

import java.util.Comparator;

/**
 * Sorts by descending share of green ratings.
 */
class GreenRatioComparator
		implements Comparator
{
	public int compareItems(ItemResult o1, ItemResult o2)
	{
		// o2 minus o1 puts the higher share first: shares 0.2 and 0.5 give 0.3, so o1 sorts after
		// o2.
		final double greenScoreDifference = o2.getRatio(Rating.GREEN) - o1.getRatio(Rating.GREEN);
		return (int) Math.signum(greenScoreDifference);
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		return compareItems((ItemResult) o1, (ItemResult) o2);
	}
}
