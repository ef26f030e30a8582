/*
 * Job factory for the deletion reminder. It supplies the key, labels and editor form and reports
 * schedule support. On each run it picks exams whose deletion date is within the configured warn
 * days and hands them to one ReminderMailTask. describeLog rebuilds an HTML summary from the
 * stored MailResult JSON. New jobs start active.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReminderType implements JobFactory
{
	@Override
	public String getKey()
	{
		return "delete_reminder";
	}

	@Override
	public String getName()
	{
		return "Erinnerung an Prüfende";
	}

	@Override
	public String getToolbarId()
	{
		return "tb_send_reminder_mail";
	}

	@Override
	public String getDescription()
	{
		return "Verschickt E-Mails über bevorstehendes Löschen einer Prüfung vom Server";
	}

	@Override
	public boolean supportsSchedule()
	{
		return true;
	}

	@NotNull
	@Override
	public List<MailJob> createMails(@NotNull ServerJob job)
	{
		List<Evaluation> all = Evaluation.listAll(false);
		List<Evaluation> exams = new ArrayList<>();
		ReminderParams data = ReminderParams.parse(job.getConfig());
		Integer days = data.days;

		for (Evaluation exam : all)
		{
			Course course = exam.getCourse();
			if (course == null)
				continue;

			Date onlineFinishDate = course.getOnlineFinishDate();
			Date dateFetched = ExamSettings.getFetchedDate(exam);
			int orgDeleteDays = ExamSettings.getDeleteDays(exam);

			// Because && binds tighter than ||, a missing fetched date skips the exam only when
			// its course has responses. Delete days of 0 or a missing finish date skip it in any
			// case.
			if (orgDeleteDays == 0 || onlineFinishDate == null || dateFetched == null && course.hasAnyResponses())
				continue;

			Instant time = onlineFinishDate.toInstant().plus(Duration.ofDays(orgDeleteDays));
			Instant now = Instant.now();

			// With days 3, an exam deleted in 2 days is selected and one deleted in 4 days is not;
			// exams already past deletion also match.
			if (now.isAfter(time.minus(Duration.ofDays(days))))
				exams.add(exam);
		}

		// One task is returned even for an empty list; it then sends no mail.
		return List.of(new ReminderMailTask(exams, days, data.title, data.folderName, job.getMailSetting(), job.describe()));
	}

	@Override
	public JobEditorPanel createEditorPanel()
	{
		return new ReminderForm();
	}

	@Override
	public ServerJobState getInitialState()
	{
		return ServerJobState.ACTIVE;
	}

	@Override
	public Evaluation resolveEvaluation(Evaluation exam)
	{
		return exam;
	}

	@Override
	public String describeLog(ServerJobLog event)
	{
		// Event info comes first, then failures, then successes.
		MailResult result = new Json().fromJson(MailResult.class, event.getResult());
		StringBuilder info = new StringBuilder();
		event.appendEventInfo(info);
		result.appendFailures(info);
		result.appendSuccesses(info);
		return info.toString();
	}
}
