/*
 * Two choices for whether the free-text "other" field is selected automatically. BITV leaves it
 * unselected.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Einstellungen für die automatische Auswahl des Sonstiges-Textfelds.
 */
public enum TextFieldAutoSelectEnum implements Identifiable
{
	/**
	 * The stored ids "on" and "bitv" are the same as in PasswordAutoSelectEnum, so the two
	 * settings share the same id values.
	 */
	ON("on", "Sonstiges-Textfeld wird automatisch ausgewählt"),
	BITV("bitv", "BITV: Sonstiges-Textfeld wird nicht automatisch ausgewählt");

	private final String dbId;
	private final String displayName;

	TextFieldAutoSelectEnum(String dbId, String displayName)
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
