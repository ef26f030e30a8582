/*
 * Two choices of summary statistic: mean with standard deviation, or median with first and third
 * quartile. Each constant pairs an identifier from getDbId with a German label that toString also
 * returns.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * What summary stat to display
 */
public enum SummaryStatType implements Identifiable
{
	MEAN("mean", "Mittelwert + Standardabweichung"),
	MEDIAN("median", "Median + 1. und 3. Quartil");
	
	String dbId;
	String displayName;
	
	private SummaryStatType(String aDbId, String aDisplayName)
    {
        dbId = aDbId;
        displayName = aDisplayName;
    }
	
	@Override
	public @NotNull String getDbId()
	{
		return dbId;
	}
	@Override
	public @NotNull String getDisplayName()
	{
		return displayName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
