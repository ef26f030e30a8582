/*
 * Names allowed in a relative send-date rule, with their length in milliseconds. START and END
 * have none. STUNDE is 3600000, TAG is 24 hours and WOCHE is 7 days.
 */
package SourceFile;

enum RelativeTimeUnit
{
	START(null),
	END(null),
	STUNDE(3600 * 1000L),
	/**
	 * A constant may use the duration of a constant declared above it, so the declaration order
	 * must be kept.
	 */
	TAG(24 * STUNDE.getDurationMillis()),
	WOCHE(7 * TAG.getDurationMillis());

	/**
	 * Dauer in Millisekunden
	 */
	private final Long durationMillis;

	RelativeTimeUnit(Long durationMillis)
	{
		this.durationMillis = durationMillis;
	}

	public Long getDurationMillis()
	{
		return durationMillis;
	}

	public static boolean containsStart(String rule)
	{
		return rule.toUpperCase().contains(START.name());
	}

	public static boolean containsEnd(String rule)
	{
		return rule.toUpperCase().contains(END.name());
	}
}
