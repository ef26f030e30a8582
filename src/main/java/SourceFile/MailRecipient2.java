/*
 * One mail job per known participant. The constructor records whether the body uses a pseudonym
 * placeholder. send builds a PseudonymUrlProvider and a MailSendTask3 for this recipient, runs
 * them, and condenses the outcome into a MailResult. saveSettings records the participant as
 * excluded in the job config.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.LinkedList;
import java.util.List;

import one.util.streamex.EntryStream;

import org.jetbrains.annotations.Nullable;

public class MailRecipient2 implements MailJob
{
	Evaluation survey;
	Participant participant;
	private List<String> attributes;
	private String subject;
	private String body;
	MailSetting mailer;
	String replyTo;
	boolean pseudonymized;

	MailRecipient2(final Evaluation survey, final Participant participant, final List<String> attributes, final String subject, final String body, final MailSetting mailer, String replyTo) {
		this.survey = survey;
		this.participant = participant;

		this.attributes = attributes;

		this.subject = subject;
		this.body = body;
		this.mailer = mailer;
		this.replyTo = replyTo;

		// True when the body contains either the pseudonym or the pseudonymurl placeholder.
		pseudonymized = Stuff.containsPlaceholder(body, "pseudonym") || Stuff.containsPlaceholder(body, "pseudonymurl");
	}

	@Override
	@Nullable
	public Integer getId()
	{
		return null;
	}

	@Override
	public void saveSettings(final ServerJob job)
	{
		ParticipantTaskSettings settings = ParticipantTaskSettings.deserialize(job.getConfig());
		// ParticipantTaskSettings.getParticipants drops this id later, which takes effect when the
		// job stores explicit participant ids.
		settings.addExcludedId(participant.getParticipantId());
		job.setConfig(ParticipantTaskSettings.serialize(settings));

		job.persist();
	}

	@Override
	public MailJobResult send(final ProgressReporter2 progressMonitor) throws DataException
	{
		final PseudonymUrlProvider urlProvider = new PseudonymUrlProvider(this);
		final MailAction sendTask = new MailSendTask3(this, urlProvider, progressMonitor);

		final int mailCount = TokenMailLog.getMinMailCount(survey);

		// Example: with a minimum of 5 and 3 provider items the send is not personalized; a
		// minimum of 0 always makes it personalized.
		boolean personalized = mailCount == 0 || urlProvider.getItems().size() >= mailCount;

		sendTask.setPersonalized(personalized);

		sendTask.setSubject(subject);
		sendTask.setBody(body);

		if (attributes != null && !attributes.isEmpty())
			sendTask.setCcs(attributes);

		sendTask.setProgressListener(progressMonitor.getProgressListener());

		sendTask.execute();

		// The mail setting is marked successful as soon as at least one recipient was sent a mail.
		if (!sendTask.getSentRecipients().isEmpty())
			mailer.markSuccessful();

		final List<String> messages = new LinkedList<>();

		if (!sendTask.getFailedRecipients().isEmpty())
		{
			// Personalized runs list each failed entry as its value, a colon and its key.
			// Otherwise a single hidden-recipient message stands for all failures.
			if (personalized)
			{
				EntryStream.of(sendTask.getFailedRecipients()).forKeyValue((address, name) -> messages.add(name + ": " + address));
			}
			else
			{
				messages.add(Messages.getString("tokenemail.hidden.recipient.address"));
			}
		}
		urlProvider.noRecipients().forEach(participant -> messages.add("Ung\u00fcltige E-Mail-Adresse: " + participant.getDisplayName(survey)));

		return new MailResult(messages, sendTask.getSentRecipients());
	}
}
