/*
 * Two ways to capture letter boxes and counting boxes: handle or type them while capturing, or
 * save them as images to be typed later. Each constant pairs an identifier with a German label,
 * and ScanResolution defaults to RECOPHASE.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum WildcardHandling implements Identifiable
{
	RECOPHASE( "recophase",  "beim Erfassen behandeln/abtippen"),
	ANONYMIZER("anonymizer", "zum späteren Abtippen als Bilder erfassen");

	final String dbId;
	final String displayName;

	private WildcardHandling(String aDbId, String aDisplayName)
	{
		this.dbId = aDbId;
		this.displayName = aDisplayName;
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
		return displayName;
	}
}
