package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PortalStatusJobType implements JobFactory
{
	@Override
	public String getName()
	{
		return "portal_status";
	}

	@Override
	public String getTitle()
	{
		return "Zeitgesteuerter Portalstatus";
	}

	@Override
	public String getDescription()
	{
		return "Ändert den Portalstatus zu einem bestimmten Zeitpunkt.";
	}

	@NotNull
	@Override
	public List<MailJob> createMailTasks(@NotNull ServerJob job)
	{
		PortalStatusParams jsonResult = PortalStatusParams.parse(job.getConfig());
		// The stored number is turned back into a state through its order value, the same value
		// PortalStatusResult stores.
		EvaluationState status = EvaluationState.forOrder(jsonResult.portalStatus);
		// One task per job; the change is applied when the task's send runs.
		return List.of(new PortalStatusTask(status, job.getEvaluation()));
	}

	@Override
	public JobSettings createSettings()
	{
		return new PortalStatusPanel();
	}

	@Override
	public ServerJobState getStatus()
	{
		return ServerJobState.ACTIVE;
	}

	@Override
	public Evaluation prepareEvaluation(Evaluation context)
	{
		return context;
	}

	@Override
	public void onSave(@NotNull ServerJob job)
	{

	}

	@Override
	public String describeReport(ServerJobLog report)
	{
		// The report holds the JSON that PortalStatusResult.getMessage writes.
		PortalStatusResult mailJobResult = new Json().fromJson(PortalStatusResult.class, report.getResult());
		return mailJobResult.describeChange();
	}
}
