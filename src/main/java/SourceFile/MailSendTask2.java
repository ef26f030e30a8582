/*
 * Sends one personalised mail per item of a ParticipantFormatter. Each item's subject, body and
 * recipient address come from the formatter, and the result of each send is written back with
 * markSent or markFailed. Items that are never sent because of cancellation or an exception are
 * marked failed in the finally block.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.MessagingException;

import lombok.SneakyThrows;

public class MailSendTask2<T> extends MailAction {
	private static final Logger logger = Logger.getLogger(MailSendTask2.class.getName());

	private ParticipantFormatter<T> source;

	public MailSendTask2(ParticipantFormatter<T> source) {
		this.source = source;
	}

	@Override
	@SneakyThrows
	public void execute() throws DataException {

		sendMail();

		// A copy is iterated so that removing processed items does not change the formatter's own
		// list.
		List<T> toWrite = new ArrayList<T>(source.getItems());

		try {
			int total = toWrite.size();
			int count = 0;

			for (Iterator<T> iterator = toWrite.iterator(); iterator.hasNext();) {
				T item = iterator.next();

				// Cancellation is checked before each mail.
				checkCanceled();
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "sende Mail #" + count);
				}

				String body = source.fillTemplate(item, this.body);
				String subject = source.fillRecipientTemplate(item, this.subject);

				// count is increased before the label is built, so the first mail reports progress
				// 0 with the label "1/total".
				fireProgress(count++, total, getName(), "Versenden: " + count + "/" + total);

				mailer.setSubject(subject);

				mailer.setText(body);

				mailer.setToAddresses(new String[] { source.getRecipientAddress(item) });

				try {
					// Attachments are added again for every mail.
					mailer.addAttachments(attachments);
				} catch (MessagingException e) {
					throw new DataException("Could not attach files", e);
				}

				// A null result from sendOne is taken as success.
				if (sendOne() == null) {
					source.markSent(item);
				} else {
					source.markFailed(item);
				}

				// Removed only after marking, so the finally block marks failed only those items
				// never handled.
				iterator.remove();
			}
		} finally {
			// everything still in the list was not sent
			for (T item : toWrite) {
				source.markFailed(item);
			}
			clearMessage();
		}
		fireProgress(100, getName(), "Versenden.");
	}

	@Override
	public String getName() {
		return "E-Mails senden";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public boolean cancelable() {
		return true;
	}
}
