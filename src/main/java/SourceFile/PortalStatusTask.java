/*
 * Task that switches the evaluation's connection state to the target status, persists it, and
 * reports the old and new state.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

public class PortalStatusTask implements MailJob
{
	EvaluationState targetStatus;

	Evaluation context;

	public PortalStatusTask(EvaluationState targetStatus, Evaluation context)
	{
		this.targetStatus = targetStatus;
		this.context = context;
	}

	@Nullable
	@Override
	public Integer getId()
	{
		return null;
	}

	@Override
	public MailJobResult send(ProgressReporter2 progressListener)
	{
		// The previous state is captured before the change so the result can describe the
		// transition.
		EvaluationState oldState = context.getConnectionState();
		context.setConnectionState(targetStatus);
		context.persistState();
		// The new state is read back from the evaluation after persisting rather than taken from
		// targetStatus.
		return new PortalStatusResult(context.getConnectionState(), oldState);
	}
}
