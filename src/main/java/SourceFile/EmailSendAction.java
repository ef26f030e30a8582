/*
 * Report panel that lists the sent and failed recipients together with the message's subject, body
 * and attachment, and keeps its wizard.
 */
package SourceFile;

import java.util.HashMap;
import java.util.Vector;

class EmailSendAction extends ProtocolReportPanel {
	final EmailWizard wizard;

	EmailSendAction(EmailWizard wiz, String runName, Vector<String> sent, HashMap<String, String> failed,
			String subject, String body, MailAttachment att) {
		super(runName, sent, failed, subject, body, att);
		this.wizard = wiz;
	}
}
