/*
 * Compares two ItemResults by the red share of their rated total, reduced to -1, 0 or 1.
 */
package SourceFile;

import java.util.Comparator;

/**
 * Sorts by ascending share of red ratings.
 */
class RedRatioComparator
		implements Comparator
{
	public int compareItems(ItemResult o1, ItemResult o2)
	{
		// o1 minus o2 puts the lower red share first.
		final double redScoreDifference = o1.getRatio(Rating.RED) - o2.getRatio(Rating.RED);
		return (int) Math.signum(redScoreDifference);
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		return compareItems((ItemResult) o1, (ItemResult) o2);
	}
}
