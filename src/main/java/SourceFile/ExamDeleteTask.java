/*
 * Deletes each given exam and sends a notice for it. The notice goes to the exam's notification
 * address with the fixed recipients in copy, or to the fixed recipients alone when that address is
 * invalid. Progress is reported per exam, and cancellation is checked before each one is touched.
 * Sent and failed addresses from all exams are collected into one MailResult.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public class ExamDeleteTask implements MailJob
{
	private static final Logger LOGGER = Logger.getLogger(ExamDeleteTask.class.getName());
	private final List<Evaluation> exams;
	private final List<String> recipients;
	private final String title, mailTemplate;
	private final MailSetting mailConfig;
	private final String from;

	ExamDeleteTask(List<Evaluation> exams, List<String> recipients, String title, String mailTemplate, MailSetting mailConfig, String from)
	{
		this.exams = exams;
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
		List<String> failedAddresses = new ArrayList<>();
		List<String> sentAddresses = new ArrayList<>();

		// The counter is 1-based, so the third of five exams reports 3 of 5.
		int i = 0;

		for (Evaluation exam : exams)
		{
			i++;
			progressListener.fireProgress(i, exams.size(), "Lösche Prüfung", exam.getName());
			progressListener.checkCanceled("Löschen abgebrochen.");

			CancelableMailSendJob job = new CancelableMailSendJob(mailConfig, progressListener);
			job.formatAddress(from);
			job.setSubject(title);
			job.setProgressListener(progressListener.getProgressListener());

			// When the notification address is invalid and there are no fixed recipients, the exam
			// is still deleted but no mail is sent.
			boolean sendMail = false;

			String mailRecipient = ExamSettings.getNotificationEmail(exam);

			if (Stuff.isValidEmail(mailRecipient))
			{
				job.setRecipients(List.of(mailRecipient));
				job.setCcs(recipients);
				sendMail = true;
			}
			else if (!recipients.isEmpty())
			{
				job.setRecipients(recipients);
				sendMail = true;
			}

			// The body is built even when no mail will go out; only the examtitle placeholder is
			// replaced.
			job.setBody(SettingSupport.appendSignature(Stuff.replacePlaceholder(mailTemplate, "examtitle", exam.getName()), mailConfig));

			try
			{
				// A failed deletion is logged and rethrown, so no notice is sent for an exam that
				// still exists.
				DeleteEvaluationJob job1 = new DeleteEvaluationJob();
				job1.setParameter(exam);
				job1.execute();
			}
			catch (DataException e)
			{
				LOGGER.log(Level.SEVERE, "Error while delete the exam", e);
				throw e;
			}

			// Mail goes out only after a successful deletion. A DataException thrown above ends
			// the loop, leaving later exams neither deleted nor notified.
			if (sendMail)
			{
				job.execute();

				if (job.hasRecipients())//marks this configuration as successfully used
					mailConfig.markSuccessful();
			}

			sentAddresses.addAll(job.getSentRecipients());
			failedAddresses.addAll(job.getFailedRecipients().keySet());
		}

		return new MailResult(failedAddresses, sentAddresses);
	}
}
