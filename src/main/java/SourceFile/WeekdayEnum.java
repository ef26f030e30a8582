/*
 * Offers Monday and Sunday as choices, stored as the numbers 1 and 0.
 */
package SourceFile;

/**
 * Tage der Woche.
 */
public enum WeekdayEnum implements Identifiable
{
	MO(1, "Montag"),
	SO(0, "Sonntag");

	private int dbId;
	private String displayName;

	WeekdayEnum(int dbId, String displayName)
	{
		this.dbId = dbId;
		this.displayName = displayName;
	}

	@Override
	public String getDbId()
	{
		// The numeric id is returned as text, e.g. SO yields "0".
		return String.valueOf(dbId);
	}

	@Override
	public String getDisplayName()
	{
		return displayName;
	}
}
