/*
 * Job factory for the deletion-overview job. It supplies the key, labels and editor form. On each
 * run it selects exams whose deletion date falls within the configured preview window and wraps
 * them in a single DeleteOverviewMailTask. describeLog turns a stored MailResult JSON back into
 * HTML listing failures and successes. New jobs start active, and isAutomatic returns false.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DeleteOverviewType implements JobFactory
{
	@Override
	public String getKey()
	{
		return "delete_overview";
	}

	@Override
	public String getName()
	{
		return "Überblick für Verantwortliche";
	}

	@Override
	public String getToolbarId()
	{
		return "tb_show";
	}

	@Override
	public String getDescription()
	{
		return "Verschickt E-Mails an Verantwortliche, was in den nächsten Tagen gelöscht wird";
	}

	public boolean isAutomatic()
	{
		return false;
	}

	@NotNull
	@Override
	public List<MailJob> createMails(@NotNull ServerJob job)
	{
		List<Evaluation> all = Evaluation.listAll(false);
		List<Evaluation> exams = new ArrayList<>();
		DeleteOverviewParams data = DeleteOverviewParams.parse(job.getConfig());
		Integer days = data.days;

		for (Evaluation exam : all)
		{
			Course course = exam.getCourse();
			if (course == null)
				continue;

			Date onlineFinishDate = course.getOnlineFinishDate();
			Date dateFetched = ExamSettings.getFetchedDate(exam);
			int orgDeleteDays = ExamSettings.getDeleteDays(exam);

			// An exam is skipped when its delete days are 0 or either date is missing; the fetched
			// date is only checked for presence.
			if (orgDeleteDays == 0 || onlineFinishDate == null || dateFetched == null)
				continue;

			Instant time = onlineFinishDate.toInstant().plus(Duration.ofDays(orgDeleteDays));
			Instant now = Instant.now();

			// An exam is selected once now is past its deletion date minus days. With days 7,
			// deletion in 5 days is selected and deletion in 10 days is not. Exams already past
			// deletion also match. days must be non-null.
			if (now.isAfter(time.minus(Duration.ofDays(days))))
				exams.add(exam);
		}

		// One task is returned even when no exam matched; it then carries an empty list.
		return List.of(new DeleteOverviewMailTask(exams, days, data.recipients, data.title, data.folderName, job.getMailSetting(), job.describe()));
	}

	@Override
	public JobEditorPanel createEditorPanel()
	{
		return new DeleteOverviewForm();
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
		// Event info comes first, then failures, then successes; an empty list adds nothing.
		MailResult result = new Json().fromJson(MailResult.class, event.getResult());
		StringBuilder info = new StringBuilder();
		event.appendEventInfo(info);
		result.appendFailures(info);
		result.appendSuccesses(info);
		return info.toString();
	}
}
