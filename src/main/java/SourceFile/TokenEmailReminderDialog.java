/*
 * Reminder variant of the single-course token dialog: it uses the reminder template and editor and
 * no token helper, so getAction fills the mail task directly. After the base doAction, the
 * course's recipient groups are loaded from the database.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;

public class TokenEmailReminderDialog extends TokenEmailSingleVaDialog {

	private static final String REMINDER_NAME = Messages.getString("tokenemail.singleva.remind.dialog.name"); //$NON-NLS-1$
	/**
	 * Looked up once when the class loads and shared by every instance.
	 */
	private static final Database DB_CONNECTOR = Initializer.getDbmsConfig();

	@Override
	public String getName() {
		return REMINDER_NAME;
	}

	@Override
	public String getSubtitle() {
		return "tb_send_reminder_mail";
	}

	@Override
	public String getDialogId() {
		return "TokenReminderEmailVlDialog";
	}

	@Override
	public MailSettingConfig getContactSource() {
		return MailTemplate.participantReminder;
	}

	@Override
	protected boolean usesEmailHelper() {
		return false;
	}

	@Override
	protected BaseMailEditor createForm() {
		return new ReminderMailEditor2(getContactSource(), this, hidesRecipients());
	}

	@Override
	public void setVisible(boolean b) {
		// Only showing is guarded: it is refused when the editor's recipient-group check fails.
		if (b && !((ReminderMailEditor2) form).checkRecipientGroups())
			return;
		super.setVisible(b);
	}


    @Override
	public void doAction() {
		super.doAction();

		Course course = value;
		if (course == null)
			return;

		// Declared outside the try so that finally can pass the connection and any SQL error to
		// releaseConnection on both paths.
		Connection connection = null;
		SQLException ex = null;
		try {
			connection = DB_CONNECTOR.getConnection(getClass());
			((ReminderMailEditor2) form).setRecipientGroups(TokenMailLog.getMailTokensByEvents(connection,
					Collections.singletonList(course)));
		} catch (SQLException e) {
			ex = e;
			GuiFactory.showErrorDialog(Messages.getString("tokenemail.editor.sqlerror")); //$NON-NLS-1$
		} finally {
			DB_CONNECTOR.releaseConnection(connection, ex);
		}
	}

	public String check(Course course) {
		String check = super.check(course);

		if (check != null)
			return check;

		if (course == null)
			return "";

		// After the parent check, a course for which eventsHaveMails is false gets the message,
		// while a null course gets an empty string.
		if (TokenMailLog.eventsHaveMails(Collections.singletonList(course)))
			return null;

		return Messages.getString("tokenemail.nosendmail.singleva");
	}
}
