/*
 * Job type that changes the portal status at a scheduled time instead of sending mail. createMails
 * reads the target status order number from the job's JSON config and returns exactly one
 * PortalStatusTask for the job's evaluation. describeLog reads back the PortalStatusResult JSON
 * that task produced. The editor panel only shows a notice.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PortalStatusJobType implements JobFactory
{
	@Override
	public String getKey()
	{
		return "portal_status";
	}

	@Override
	public String getName()
	{
		return "Zeitgesteuerter Portalstatus";
	}

	@Override
	public String getDescription()
	{
		return "Ändert den Portalstatus zu einem bestimmten Zeitpunkt.";
	}

	/**
	 * The icon of the manual status change (see OnlineStatusDialog).
	 */
	@Override
	public String getToolbarId()
	{
		return "tb_change_online_status";
	}

	@NotNull
	@Override
	public List<MailJob> createMails(@NotNull ServerJob job)
	{
		PortalStatusParams jsonResult = PortalStatusParams.parse(job.getConfig());
		// The config holds the status as its order number, which forOrder maps back to the
		// matching EvaluationState.
		EvaluationState status = EvaluationState.forOrder(jsonResult.portalStatus);
		return List.of(new PortalStatusTask(status, job.getEvaluation()));
	}

	@Override
	public JobEditorPanel createEditorPanel()
	{
		return new PortalStatusPanel();
	}

	@Override
	public ServerJobState getInitialState()
	{
		return ServerJobState.ACTIVE;
	}

	@Override
	public Evaluation resolveEvaluation(Evaluation context)
	{
		return context;
	}

	/**
	 * Saving a job of this type needs no extra work.
	 */
	@Override
	public void onJobSaved(@NotNull ServerJob job)
	{

	}

	@Override
	public String describeLog(ServerJobLog report)
	{
		PortalStatusResult mailJobResult = new Json().fromJson(PortalStatusResult.class, report.getResult());
		return mailJobResult.describeChange();
	}
}
