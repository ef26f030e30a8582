/*
 * Row condition that holds for every evaluation, including null.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

class AlwaysTrueCondition implements RowCondition
{
	@Override
	public boolean matches(@Nullable Evaluation evaluation)
	{
		return true;
	}
}
