/*
 * Sends one summary email to a fixed recipient list, listing exams with their computed deletion
 * dates. The body template gets the exam list and the preview-day count substituted, then the mail
 * configuration's signature is appended before one send job runs. getId always returns null.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;
import java.util.TimeZone;

import org.jetbrains.annotations.Nullable;

public class DeleteOverviewMailTask implements MailJob
{
	private final List<Evaluation> exams;
	private final Integer days;
	private final List<String> recipients;
	private final String title, mailTemplate;
	private final MailSetting mailConfig;
	private final String from;

	DeleteOverviewMailTask(List<Evaluation> exams, Integer days, List<String> recipients, String title, String mailTemplate, MailSetting mailConfig, String from)
	{
		this.exams = exams;
		this.days = days;
		this.recipients = recipients;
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
		CancelableMailSendJob job = new CancelableMailSendJob(mailConfig, progressListener);
		job.formatAddress(from);
		job.setSubject(title);
		job.setRecipients(recipients);
		job.setProgressListener(progressListener.getProgressListener());
		// The exam list text comes from formatDates. days must be non-null, because intValue is
		// called on it.
		String resultText = Stuff.replacePlaceholder(mailTemplate, "pruefungenmitloeschdatum", formatDates());
		resultText = Stuff.replacePlaceholder(resultText, "vorschautage", days.intValue());
		String signature = SettingSupport.appendSignature(resultText, mailConfig);
		job.setBody(signature);
		job.execute();

		if (job.hasRecipients())//marks this configuration as successfully used
			mailConfig.markSuccessful();

		return new MailResult(job);
	}

	private String formatDates()
	{
		StringBuilder sb = new StringBuilder();

		for (Evaluation exam : exams)
		{
			String prefix = exam.getName();
			// The deletion date is the course's online finish date plus the exam's delete days;
			// with 30 delete days it falls 30 days after the finish date.
			Instant until = exam.getCourse().getOnlineFinishDate().toInstant().plus(Duration.ofDays(ExamSettings.getDeleteDays(exam)));
			// This is a long localized date in the JVM default time zone, so the printed day
			// depends on that zone.
			String deleteDate = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withZone(TimeZone.getDefault().toZoneId()).format(until);
			// Each exam gives one line: name, two tabs, date, newline. An empty exam list yields
			// an empty string.
			sb.append(prefix + "\t\t" + deleteDate + "\n");
		}

		return sb.toString();
	}
}
