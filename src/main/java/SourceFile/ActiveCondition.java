package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

class ActiveCondition implements RowCondition
{

	@Override
	public boolean matches(@Nullable Evaluation evaluation)
	{
		// Fails only in the Pro variant for a non-null evaluation that is running in the portal.
		return !Initializer.isQuestorPro() || evaluation == null || evaluation.getState() != EvaluationState.RUN;
	}
}
