/*
 * Mail run for one EventMailItem that sends to the item's fixed recipients and builds its session
 * from the item's mail setting. It checks for cancellation before each mail and records each sent
 * address in the item's sentTexts under the course id.
 */
package SourceFile;

import java.security.cert.CertificateException;
import java.util.Vector;

class RecipientMailSender extends TeacherMailJob {

	final EventMailItem owner;
	private final ProgressReporter2 monitor;

	public RecipientMailSender(EventMailItem owner, ProgressReporter2 monitor) {
		super();
		this.owner = owner;
		this.monitor = monitor;
	}

	@Override
	protected Vector<Person> collectRecipients(Course event) {
		return new Vector<>(owner.recipients);
	}

	@Override
	protected MailSender createMailer() throws CertificateException {
		owner.progress.validate();
		MailSender sender = owner.progress.createSession();
		sender.setServerJob(owner.senderName);
		return sender;
	}

	@Override
	protected String sendOne() {
		monitor.checkCanceled("Versand abgebrochen");
		return super.sendOne();
	}

	@Override
	protected void onMailSent(String mailTo, Course evaluation) {
		owner.sentTexts.put("" + evaluation.getIdChecked(), mailTo);
	}

}
