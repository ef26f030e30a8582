/*
 * Two choices for whether the password input is selected automatically, stored as "on" or "bitv".
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Einstellungen für die automatische Auswahl der Kennworteingabe.
 */
public enum PasswordAutoSelectEnum implements Identifiable
{
	ON("on", "Kennworteingabe wird automatisch ausgewählt"),
	/**
	 * BITV is the accessibility option, under which the password input is not selected
	 * automatically.
	 */
	BITV("bitv", "BITV: Kennworteingabe wird nicht automatisch ausgewählt");

	private final String dbId;
	private final String displayName;

	PasswordAutoSelectEnum(String dbId, String displayName)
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
