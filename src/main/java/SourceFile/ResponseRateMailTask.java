/*
 * Builds and sends one response-report mail covering several events. It counts the responses
 * received between the last run and now, and fills the body template with the evaluation data, the
 * summary, the total new count and the last run time. It then appends one block per event, made
 * from the report template, plus the signature. The mail is sent through a CancelableMailSendJob.
 * The mail setting is marked successful if that job still has recipients afterwards.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ResponseRateMailTask implements MailJob
{
	private final MailSetting mailConfig;
	private final Evaluation context;
	private final String subject;
	private final String template;
	private final List<String> ccAddresses;
	private final List<String> recipients;
	private final List<Course> events;
	@Nullable
	private final Integer sortOrder;
	private final Instant lastRunTime;
	private final String reportTemplate;
	private final String jobName;

	/**
	 * The label argument becomes the per-event reportTemplate and lastRun the start of the
	 * counting window; a null lastRun means no lower bound.
	 */
	ResponseRateMailTask(Evaluation context, MailSetting mailConfig, String subject, String template, List<String> ccAddresses, List<String> recipients, Instant lastRun, String label, List<Course> events, @Nullable Integer sortOrder, String jobName)
	{
		this.mailConfig = mailConfig;
		this.context = context;
		this.subject = subject;
		this.template = template;
		this.ccAddresses = ccAddresses;
		this.recipients = recipients;
		this.lastRunTime = lastRun;
		this.events = events;
		this.sortOrder = sortOrder;
		reportTemplate = label;
		this.jobName = jobName;
	}

	@Nullable
	@Override
	public Integer getId()
	{
		return null;
	}

	@Override
	public MailJobResult send(ProgressReporter2 progressListener) throws DataException
	{
		// Verschicke E-Mails mit dem Rücklauf an die Verantwortlichen.
		CancelableMailSendJob result = new CancelableMailSendJob(mailConfig, progressListener);

		result.formatAddress(jobName);
		result.setCcs(ccAddresses);
		result.setRecipients(recipients);
		result.setProgressListener(progressListener.getProgressListener());

		// The window runs from the last run, or without a start when there is none, up to the
		// current time.
		Timestamp beforeTime = lastRunTime == null ? null : Timestamp.from(lastRunTime);
		DateFilter dateFilter = new DateFilter(beforeTime, new Timestamp(System.currentTimeMillis()));
		BaseEvalData votes = BaseEvalData.create(context, List.of(dateFilter), true);
		EvaluationSummary summary = new EvaluationSummary(events);
		// Total new responses across all events, e.g. 3 and 0 new give 3; a total of 0 is written
		// as "keine".
		int sum = 0;
		for (Course course : events)
			sum += votes.countOf(course);
		String messageBody = template;
		// Evaluation placeholders are filled first, then the summary results, then the variables
		// below.
		messageBody = SettingSupport.fillResults(summary, SettingSupport.fillEvaluation(context, messageBody));
		messageBody = Stuff.replaceVariable(messageBody, "ruecklaufhinzugekommen", sum > 0 ? String.valueOf(sum) : "keine");
		// Without a previous run the last time is shown as "immer".
		messageBody = Stuff.replaceVariable(messageBody, "letzterzeitpunkt", beforeTime != null ? Stuff.getDateTimeFormat().format(beforeTime) : "immer");
		// Sorts the events list in place before the per-event overview is built; the total above
		// does not depend on order.
		if (sortOrder != null)
			events.sort(EventListSortOrder.comparatorFor(sortOrder));
		StringBuilder overview = new StringBuilder();
		for (Course course : events)
		{
			// Ohne Teilnehmer lässt sich kein Rücklauf berechnen
			if (course.getParticipants() == 0)
			{
				overview.append("Veranstaltung: ").append(course.getName15()).append("\n");
				overview.append("Es konnte kein Rücklauf berechnet werden").append("\n\n");
			}
			else
			{
				// Each event starts from a fresh copy of reportTemplate, filled with its survey
				// data, response rate, vote count, participant count and new votes in the window.
				String resp = reportTemplate;
				resp = SettingSupport.fillSurvey(course, resp);
				resp = Stuff.replaceVariable(resp, "ruecklauf", new EvaluationSummary(List.of(course)).getPercentage());
				resp = Stuff.replaceVariable(resp, "ruecklaufbewertungen", course.countAllIncludingPending());
				resp = Stuff.replaceVariable(resp, "ruecklauftns", course.getParticipants());
				resp = Stuff.replaceVariable(resp, "ruecklaufhinzugekommen", votes.countOf(course));
				overview.append(resp).append("\n\n");
			}
		}
		// The overview is inserted only after all events are processed; the signature is appended
		// last.
		messageBody = Stuff.replaceVariable(messageBody, "veranstaltungsliste", overview.toString());
		messageBody = SettingSupport.appendSignature(messageBody, mailConfig);

		// The subject gets only the evaluation placeholders, not the response variables.
		result.setSubject(SettingSupport.fillEvaluation(context, subject));
		result.setBody(messageBody);

		result.execute();
		if (result.hasRecipients())
			mailConfig.markSuccessful();
		return new MailResult(result);
	}
}
