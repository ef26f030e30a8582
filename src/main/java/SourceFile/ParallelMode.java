/*
 * Three parallel modes, each with a one-letter code that ParallelModes stores in a course
 * attribute, and a German label that toString returns for display.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum ParallelMode
{
	DOZ_SELECT("t", "Lehrendenwahlfrage"),
	ALL_DOZ_TOGETHER("f", "Alle Lehrenden gemeinsam"),
	ITERATE_DOZ("i", "Wiederholende Lehrendenblöcke");

	private String code;
	private String label;

	ParallelMode(@NonNls String code, String label)
	{
		this.code = code;
		this.label = label;
	}

	public String getCode()
	{
		return code;
	}

	/**
	 * Linear search over all constants. An unrecognised code, or null, returns null rather than
	 * failing.
	 */
	static ParallelMode fromCode(String code)
	{
		for (int i = 0; i < values().length; i++)
		{
			ParallelMode mode = values()[i];
			if (mode.code.equals(code))
				return mode;
		}
		return null;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
