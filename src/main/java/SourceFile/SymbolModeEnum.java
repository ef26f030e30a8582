/*
 * Two ways to mark symbols: an exclamation mark by default, or a red asterisk for BITV.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Einstellungen für die Darstellung von Symbolen.
 */
public enum SymbolModeEnum implements Identifiable
{
	/**
	 * DEFAULT is stored as "on", not as its constant name, so lookups by id must use "on".
	 */
	DEFAULT("on", "Ausrufezeichen"),
	BITV("bitv", "BITV: Rotes Sternchen");

	private final String dbId;
	private final String displayName;

	SymbolModeEnum(String dbId, String displayName)
	{
		this.dbId = dbId;
		this.displayName = displayName;
	}

	@NotNull
	@Override
	public String getDbId()
	{
		return dbId;
	}

	@NotNull
	@Override
	public String getDisplayName()
	{
		return displayName;
	}
}
