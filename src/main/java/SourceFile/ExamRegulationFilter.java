/*
 * Two filter choices, none or by exam regulation elements, each with an id from getDbId and a
 * display text that toString also returns, so default Swing renderers show it.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public enum ExamRegulationFilter
		implements Identifiable
{
	NONE( "none", "Keine" ),
	EXAM_REGULATION_ELEMENTS( "exam.reg.elem", "Prüfungsordnungen" ),;

	private final String dbId;

	private final String displayName;

	private ExamRegulationFilter( @NonNls String id, String displayName )
	{
		this.dbId = id;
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

	@Override
	public String toString()
	{
		return displayName;
	}

}
