/*
 * Enumerates the two ways filter conditions combine, each tied to an integer code (OR 0, AND 1), a
 * label that toString returns, and a description.
 */
package SourceFile;

public enum FilterConjunction
{
	OR(0, "oder (eine der Bedingungen muss erfüllt sein)",
			"Damit dieser Block angezeigt wird, muss eine der Bedingungen, die "
					+ "durch die Filterfragen definiert sind, erfüllt sein."),

	AND(1,
			"und (alle Bedingungen müssen erfüllt sein)",
			"Damit dieser Block angezeigt wird, müssen alle Bedingungen, die "
					+ "durch die Filterfragen definiert sind, erfüllt sein.")
	;

	private int value;
	private String label;
	private String description;

	FilterConjunction(int value, String label, String description)
	{
		this.value = value;
		this.label = label;
		this.description = description;
	}

	public int getValue()
	{
		return value;
	}

	public static FilterConjunction fromValue(Integer value)
	{
		for (FilterConjunction type : values())
		{
			// The Integer argument is unboxed here, so a null code throws NullPointerException; a
			// code matching no constant makes fromValue return null.
			if (type.getValue() == value)
			{
				return type;
			}
		}
		return null;
	}

	/** Same as {@link #fromValue(Integer)}. */
	public static FilterConjunction forCode(Integer code)
	{
		return fromValue(code);
	}

	@Override
	public String toString()
	{
		return label;
	}
}
