package SourceFile;

import org.jetbrains.annotations.Nullable;

/**
 * Condition that holds for every evaluation, including null.
 */
class AlwaysTrueCondition implements RowCondition
{
	@Override
	public boolean isFulfilled(@Nullable Evaluation evaluation)
	{
		return true;
	}
}
