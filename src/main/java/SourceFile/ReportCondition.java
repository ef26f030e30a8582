/*
 * Row condition that always holds in the Pro variant and otherwise defers to a condition built
 * from the group mode.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

class ReportCondition implements RowCondition
{
	final GroupMode groupMode;

	ReportCondition(GroupMode groupMode)
	{
		this.groupMode = groupMode;
	}

	@Override
	public boolean matches(@Nullable Evaluation evaluation)
	{
		// A new condition is built from groupMode on each call.
		return Initializer.isQuestorPro() || groupMode.createCondition().matches(evaluation);
	}
}
