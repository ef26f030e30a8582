/*
 * Sends one reminder email per exam to that exam's notification address, skipping exams whose
 * address is not valid. Each body gets the exam name, the days left until deletion and the
 * configured warn days substituted, then the signature appended. Failed and sent addresses from
 * all exams are merged into one MailResult.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ReminderMailTask implements MailJob
{
	private final List<Evaluation> exams;
	private final Integer days;
	private final String title, mailTemplate;
	private final MailSetting mailConfig;

	private final String from;

	ReminderMailTask(List<Evaluation> exams, Integer days, String title, String mailTemplate, MailSetting mailConfig, String from)
	{
		this.exams = exams;
		this.days = days;
		this.title = title;
		this.mailTemplate = mailTemplate;
		this.mailConfig = mailConfig;

		this.from = from;
	}

	@Nullable
	@Override
	public Integer getId()
	{
		return null;
	}

	@Override public MailJobResult send(ProgressReporter2 progressListener) throws DataException
	{
		List<String> failedRecipients = new ArrayList<>();
		List<String> successfulRecipients = new ArrayList<>();

		for (Evaluation exam : exams)
		{
			// Cancellation is checked before each exam, so mails already sent stay sent.
			progressListener.checkCanceled("Versand abgebrochen");

			String address = ExamSettings.getNotificationEmail(exam);

			// There is no fallback recipient here, so such exams get no mail.
			if (!Stuff.isValidEmail(address))
				continue;

			CancelableMailSendJob job = new CancelableMailSendJob(mailConfig, progressListener);
			job.formatAddress(from);
			job.setSubject(title);
			job.setRecipients(List.of(address));
			job.setProgressListener(progressListener.getProgressListener());

			String body = Stuff.replacePlaceholder(mailTemplate, "examtitle", exam.getName());
			body = Stuff.replacePlaceholder(body, "resttage", remainingDays(exam));
			// days must be non-null, because it is unboxed here.
			body = Stuff.replacePlaceholder(body, "erinnerungtage", days.intValue());
			body = SettingSupport.appendSignature(body, mailConfig);
			job.setBody(body);
			job.execute();

			if (job.hasRecipients())//marks this configuration as successfully used
				mailConfig.markSuccessful();

			failedRecipients.addAll(job.getFailedRecipients().keySet());
			successfulRecipients.addAll(job.getSentRecipients());
		}

		return new MailResult(failedRecipients, successfulRecipients);
	}

	private int remainingDays(Evaluation exam)
	{
		Instant until = exam.getCourse().getOnlineFinishDate().toInstant().plus(Duration.ofDays(ExamSettings.getDeleteDays(exam)));
		// Whole days from now until deletion, truncated toward zero: 2 days 20 hours gives 2, and
		// a date passed 1.5 days ago gives -1. Course and finish date must be non-null, which
		// ReminderType ensures before building the task.
		return (int) Duration.between(Instant.now(), until).toDays();
	}
}
