/*
 * Participant mail task that opens its session from the recipient's MailSetting, tags the session
 * with replyTo when present, and checks for cancellation before each single mail.
 */
package SourceFile;

import java.security.cert.CertificateException;

class MailSendTask3 extends MailSendTask2<Participant>
{
	final ProgressReporter2 progressMonitor;
	final MailRecipient2 recipient;

	MailSendTask3(final MailRecipient2 recipient, final ParticipantFormatter pseudonymFormatter, final ProgressReporter2 progressMonitor)
	{
		super(pseudonymFormatter);
		this.recipient = recipient;
		this.progressMonitor = progressMonitor;
	}

	@Override
	protected MailSender createMailer() throws CertificateException
	{
		final MailSender mailer = recipient.mailer.createSession();
		if (recipient.replyTo != null)
		{
			mailer.setServerJob(recipient.replyTo);
		}
		return mailer;
	}

	@Override
	protected String sendOne()
	{
		// Checked for every mail, so a cancel takes effect between recipients.
		progressMonitor.checkCanceled("Versand abgebrochen");

		return super.sendOne();
	}
}
