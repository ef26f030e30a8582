/*
 * Job type that sends response reports to the people responsible for a set of surveys. createMails
 * reads the job's JSON settings and loads each stored survey id as a Course. It then builds
 * exactly one ResponseRateMailTask with the job's mail setting, last collect time and description.
 * Jobs of this type support schedules and start inactive. describeLog renders the stored
 * MailResult as event info, failures, then successes.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class ResponseRateJobType implements JobFactory
{
	@Override
	public String getKey()
	{
		return "response_rate";
	}

	@Override
	public String getName()
	{
		return "Rücklaufmail an Verantwortliche";
	}

	@Override
	public String getToolbarId()
	{
		return "tb_returnmail_to_person_responsible";
	}

	@Override
	public boolean supportsSchedule()
	{
		return true;
	}

	@Override
	public String getDescription()
	{
		return "Verschickt E-Mails mit Rücklauf-Berichten";
	}

	@NotNull
	@Override
	public List<MailJob> createMails(@NotNull ServerJob job)
	{
		Evaluation context = job.getEvaluation();
		ResponseRateSettings jsonResult = ResponseRateSettings.fromJson(job.getConfig());
		// Events keep the order of the stored survey ids until the task sorts them.
		List<Course> events = StreamEx.of(jsonResult.surveyIds).map(Course::loadFromDB2).toList();
		// The job's last collect time is passed as the start of the window in which new responses
		// are counted.
		return List.of(new ResponseRateMailTask(context, job.getMailSetting(), jsonResult.title,
				jsonResult.folderName, jsonResult.extraRecipients, jsonResult.mailAddresses,
				job.getLastCollect(), jsonResult.reportType, events, jsonResult.sortOrder, job.describe()));
	}

	@Override
	public JobEditorPanel createEditorPanel()
	{
		return new ResponseRatePanel();
	}

	@Override
	public ServerJobState getInitialState()
	{
		// New jobs of this type start inactive, unlike the portal status and access password
		// types.
		return ServerJobState.NOT_ACTIVE;
	}

	@Override
	public Evaluation resolveEvaluation(Evaluation context)
	{
		return context;
	}

	@Override
	public String describeLog(ServerJobLog report)
	{
		MailResult mailResult = new Json().fromJson(MailResult.class, report.getResult());
		StringBuilder s = new StringBuilder();
		report.appendEventInfo(s);
		mailResult.appendFailures(s);
		mailResult.appendSuccesses(s);
		return s.toString();
	}
}
