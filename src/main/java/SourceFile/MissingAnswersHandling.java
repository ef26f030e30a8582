/*
 * Three choices for whether missing answers count as errors: none, only mandatory fields, or all.
 * ScanResolution.createNeedsCorrectionDecider maps each choice to a correction decider, and each
 * constant pairs an identifier with a German label.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum MissingAnswersHandling implements Identifiable
{
	NONE (  "none",         "nein"),
	MANDATORY ("mandatory", "ja, aber nur Pflichtfelder"),
   ALL ("all", "ja, alle");

	final String dbId;
	final String displayName;

	private MissingAnswersHandling(String aDbId, String aDisplayName)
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
