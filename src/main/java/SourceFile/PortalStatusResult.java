/*
 * Result of a portal status change. Old and new states are kept as order numbers so the result can
 * pass through JSON, and getMessage serializes it that way. describeChange maps both numbers back
 * to states.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.OutputType;

public class PortalStatusResult extends MailJobResult
{
	public int newStatus;

	public int oldStatus;

	public PortalStatusResult(EvaluationState newStatus, EvaluationState oldStatus)
	{
		this.newStatus = newStatus.getOrder();
		this.oldStatus = oldStatus.getOrder();
	}

	/**
	 * Lets the JSON library create an instance when describeLog reads a stored result.
	 */
	@SuppressWarnings("unused")
	public PortalStatusResult()
	{

	}

	@Override
	public JobState getReport()
	{
		// A status change is always reported as OK.
		return JobState.OK;
	}

	@Override
	public String getMessage()
	{
		return new Json(OutputType.json).toJson(this);
	}

	public String describeChange()
	{
		return "Portalstatus geändert von " + EvaluationState.forOrder(oldStatus) + " zu " + EvaluationState.forOrder(newStatus);
	}
}
