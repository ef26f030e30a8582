/*
 * Reminder variant of the token mail dialog. It uses the anonymous reminder template and a
 * reminder editor, and it refuses to show when the editor has no reminder recipients. After the
 * base action, it loads the mail tokens already logged for the evaluation into the editor. Its
 * check also requires that token mails have already been sent for the project.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class QpSendTokenReminderMailDialog extends QpSendTokenMailDialog {

	/**
	 * Fetched once when the class loads and shared by every instance.
	 */
	private static final Database database = Initializer.getDbmsConfig();

	public QpSendTokenReminderMailDialog() {
		super(Messages.getString("qp.tokenemaildialog.title"));
	}

	@Override
	public String getName() {
		return Messages.getString("qp.tokenemaildialog.title");
	}

	@Override
	public String getDialogId() {
		return "QPSendTokenReminderMailDialog";
	}

	@Override
	protected boolean usesEmailHelper() {
		return false;
	}

	@Override
	protected BaseMailEditor createForm() {
		return new ReminderMailEditor(getContactSource(), this);
	}

	@Override
	public void setVisible(boolean b) {
		// Showing is skipped without any message when there is nobody to remind; hiding always
		// goes ahead.
		if (b && ! ((ReminderMailEditor) form).hasReminderRecipients()) {
			return;
		}

		super.setVisible(b);
	}

	@Override
	public void doAction() {
		super.doAction();
		if(value == null) {
			return;
		}

		Connection con = null;
		SQLException ex = null;
		try {
			con = database.getConnection(getClass());
			Map<String, List<String>> recipients = TokenMailLog.getMailTokensByEvaluation(con, value);
			((ReminderMailEditor) form).setRecipientMap(recipients);
		} catch (SQLException e) {
			ex = e;
			GuiFactory.showError(Messages.getString("tokenemail.editor.sqlerror"));
		} finally {
			// close receives the caught exception, or null on success. The connection passed with
			// it is still null if getConnection failed.
			database.close(con, ex);
		}
	}

	@Override
	public String checkAnonymous(Evaluation project) {
		// The parent's participant type check runs first, and its message takes precedence.
		String easierCheck = super.checkAnonymous(project);
		if(easierCheck != null) {
			return easierCheck;
		}

		if(!TokenMailLog.evaluationHasMails(project)) {
			return "Es sind noch keine E-Mails mit Zugangsdaten gesendet worden.";
		}
		return null;
	}

	@Override
	public MailSettingConfig getContactSource() {
		return MailTemplate.anonymousReminder;
	}

	@Override
	protected String buildSummary(String text) {
		int mailCount = form.getRecipientArray().length;
		// When the recipients cover at least the number of mails already sent, the normal summary
		// is used. Otherwise the reminder summary is built from the count and the reminder
		// address; for example, 3 recipients against 10 sent mails takes the reminder branch.
		if(mailCount >= TokenMailLog.getSentMailCount(Application.getDatabase())) {
			return super.buildSummary(text);
		} else {
			return TokenEmailReminderDialog.buildSummaryHtml(mailCount, form.getReminderAddress());
		}
	}
}
