/*
 * Mail job for a single course that sends the templates to a fixed list of people through
 * RecipientMailSender, which records each address it mails into sentTexts under the course id.
 * saveSettings then merges those entries into the job's stored config and persists the job. send
 * must therefore run before saveSettings for anything to be saved.
 */
package SourceFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

class EventMailItem implements MailJob {

	private static final Logger logger = Logger.getLogger(EventMailItem.class.getName());
	final Map<String, String> sentTexts = new HashMap<>();
	private final Course event;
	final List<Person> recipients;
	private final String subjectTemplate;
	private final String bodyTemplate;
	final MailSetting progress;
	final String senderName;


	EventMailItem(Course event, List<Person> recipients, String subjectTemplate, String bodyTemplate, MailSetting progress, String senderName) {
		this.event = event;
		this.recipients = recipients;
		this.subjectTemplate = subjectTemplate;
		this.bodyTemplate = bodyTemplate;
		this.progress = progress;
		this.senderName = senderName;
	}

	@Override
	@Nullable
	public Integer getId() {
		return event.getIdChecked();
	}

	/**
	 * Success is marked on the mail setting only when at least one recipient was actually sent to.
	 */
	@Override
	public MailJobResult send(ProgressReporter2 monitor) throws DataException {
		RecipientMailSender sender = new RecipientMailSender(this, monitor);
		sender.configureDefault(List.of(event));
		sender.setSubject(subjectTemplate);
		sender.setBody(bodyTemplate);
		sender.setProgressListener(monitor.getProgressListener());
		sender.execute();
		if (!sender.getSentRecipients().isEmpty())
			progress.markSuccessful();
		return new MailResult(sender);
	}

	/**
	 * When nothing was sent, the job is left untouched and not persisted.
	 */
	@Override
	public void saveSettings(ServerJob job) {
		if (sentTexts.isEmpty()) {
			return;
		}
		OnlineTimingData parameters = OnlineTimingData.fromJson(job.getConfig());
		parameters.putParams(sentTexts);
		job.setConfig(OnlineTimingData.toJson(parameters));
		// The job is persisted only after the sent addresses have been written back into the
		// config.
		job.persist();
	}
}
