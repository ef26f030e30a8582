/*
 * Two fixed choices of how course and event types map, each with an id from getDbId and a display
 * text.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public enum EventTypeMapping
		implements Identifiable
{
	NONE( "none",
			"Kurstyp => Kategorie; Ereignistyp => Veranstaltungstyp" ),
	SWITCHED( "switched",
			"Kurstyp => Veranstaltungstyp; Ereignistyp => Kategorie" ),;

	private final String dbId;

	private final String displayName;

	private EventTypeMapping( @NonNls String dbId, String displayName )
	{
		this.dbId = dbId;
		this.displayName = displayName;
	}

	@Override
	@NotNull public String getDbId()
	{
		return dbId;
	}

	@Override
	@NotNull public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * Components that render via toString, such as default Swing renderers, show the display text.
	 */
	@Override
	public String toString()
	{
		return displayName;
	}
}
