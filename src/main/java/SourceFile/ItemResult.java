/*
 * Holds one labeled row of rating counts plus a stats text and two stats numbers, and derives a
 * total, per-rating shares and a net score from the counts; natural ordering puts the highest net
 * score first.
 */
package SourceFile;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A support entity for StackDistributionWriter
 */
public class ItemResult
		implements Comparable
{
	private Map<Rating, Integer> counts;
	private String label;
	private int total;
	private String statsText;
	private int statsCount;
	private int statsTotal;

	public ItemResult(Map<Rating, Integer> counts, String label, String text, int statsCount, int statsTotal)
	{
		this.counts = counts;
		this.label = label;
		statsText = text;
		// The counts map needs GREEN, YELLOW and RED entries, or unboxing a missing one throws;
		// CANNOT_CALCULATE is not part of the total.
		total = counts.get(Rating.GREEN) + counts.get(Rating.YELLOW) + counts.get(Rating.RED);
		this.statsCount = statsCount;
		this.statsTotal = statsTotal;
	}

	public Map<Rating, Integer> getCounts()
	{
		return counts;
	}

	public String getLabel()
	{
		return label;
	}

	public String getStatsText()
	{
		return statsText;
	}

	public double getTotal()
	{
		return total;
	}

	public int getStatsCount()
	{
		return statsCount;
	}

	public int getStatsTotal()
	{
		return statsTotal;
	}

	private double getNetScore()
	{
		// E.g. 6 green and 2 red of 10 give 0.4.
		return ((double) counts.get(Rating.GREEN) - counts.get(Rating.RED)) / total;
	}

	public int compareByNetScore(final @NotNull ItemResult other)
	{
		// other minus this, so higher net scores sort first.
		final double scoreDifference = other.getNetScore() - this.getNetScore();
		return (int) Math.signum(scoreDifference);
	}

	double getRatio(Rating rating)
	{
		return counts.get(rating) / (double) total;
	}

	@Override
	public int compareTo(@NotNull Object o)
	{
		return compareByNetScore((ItemResult) o);
	}
}
