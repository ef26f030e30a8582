/*
 * Defines three chart kinds, each pairing an identifier returned by getDbId with a German label.
 * Both getDisplayName and toString return that label, so a list of these constants shows the
 * labels.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Enum for kind of a chart
 */
public enum ChartType3 implements Identifiable
{
	BLUBBER("blubber", "Kreise"),
	BALKEN("balken", "Balken"),
	PROFILE_LINE("profile", "Profillinie");
	
	private String dbId;
	private String displayName;
	
	private ChartType3(String dbId, String aDisplayName)
	{
        this.dbId = dbId;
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

	/** {@inheritDoc} */
	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
