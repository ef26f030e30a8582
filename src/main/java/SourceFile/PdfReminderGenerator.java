/*
 * ResultMailTask driven by one PdfReminderSendTask. Results come from the task's course
 * evaluation, and the mailer is built from the task's validated mail settings and tagged with the
 * job description. Collected recipients are narrowed to the task's own list.
 */
package SourceFile;

import java.security.cert.CertificateException;
import java.util.List;

class PdfReminderGenerator extends ResultMailTask {

	final PdfReminderSendTask task;

	PdfReminderGenerator(PdfReminderSendTask task) {
		this.task = task;
	}

	@Override
	protected Evaluation getDefaultSource() {
		return task.course.getEvaluation();
	}

	@Override
	protected MailSender createMailer() throws CertificateException {
		task.session.validate();
		MailSender session = task.session.createSession();
		session.setServerJob(task.typeName);
		return session;
	}

	@Override
	protected void onResultsCollected(List<Person> pendingRecipients) {
		pendingRecipients.retainAll(task.recipients);
	}

}
