/*
 * Chart option with four constants, each holding a stored id and a German label. usesValue and
 * usesReference split it into two flags: NONE sets neither, BOTH sets both, VAL sets only the
 * value and REF sets only the reference.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Which of the two values of a chart (the value itself and the reference value) get a number or
 * a mark drawn.
 */
public enum NumberDisplay implements Identifiable
{
	NONE("none", "Keine"),
	BOTH("both", "Beide"),
	REF("ref", "Vergleichswert"),
	VAL("val", "Wert");

	private final String dbId;
	private final String displayName;

	private NumberDisplay(String dbId, String displayName)
	{
		this.dbId = dbId;
		this.displayName = displayName;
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
	 * @return whether the value itself is shown
	 */
	public boolean usesValue()
	{
		return this == VAL || this == BOTH;
	}

	/**
	 * @return whether the reference value is shown
	 */
	public boolean usesReference()
	{
		return this == REF || this == BOTH;
	}

	/** {@inheritDoc} */
	@Override
	public String toString()
	{
		// Swing lists and combo boxes render with toString by default, so they show this label.
		return getDisplayName();
	}
}
