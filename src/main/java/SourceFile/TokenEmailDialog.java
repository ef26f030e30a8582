/*
 * Base for dialogs that mail evaluation tokens. getAction either fills the TokenMailTask with the
 * form's tokens and recipients and returns it, or, when usesEmailHelper is true, configures a
 * TokenListGenerator with that task, the form and the subclass's domain, study, scope and extra
 * text, and returns the helper instead.
 */
package SourceFile;

import javax.swing.JLabel;

public abstract class TokenEmailDialog<T> extends AbstractEmailDialog<T> implements ValuationMailCallback {

	protected static final String TITLE = Messages.getString("tokenemaildialog.title"); //$NON-NLS-1$

	private TokenListGenerator emailHelper;

	protected TokenEmailDialog(String name) {
		this(name, null);
	}

	protected TokenEmailDialog(String name, JLabel logo) {
		super(name, logo);
		// This is called from the constructor, so an override runs before subclass fields are set;
		// emailHelper stays null when it returns false.
		if (usesEmailHelper())
			emailHelper = new TokenListGenerator();
	}

	@Override
	protected BaseMailEditor createForm() {
		return new TokenMailEditor2(getContactSource(), false, this, hidesRecipients());
	}

	/**
	 * Kann die Recipients vor dem Benutzer verstecken
	 */
	protected boolean hidesRecipients() {
		return false;
	}

	protected boolean usesEmailHelper() {
		return true;
	}

	@Override
	public ActionTask getAction() {
		// The cast assumes super.getAction returns a TokenMailTask, which is what createEmailTask
		// here builds.
		TokenMailTask mailTask = (TokenMailTask) super.getAction();
		String[] recipients = form.getRecipientArray();

		mailTask.setRecordSent(form.isReminderEnabled());
		// ab der Mindestanzahl an Empfaengern gilt der Versand als personalisiert
		mailTask.setPersonalized(recipients.length >= TokenMailLog.getMinMailCount2(Application.getDatabase()));

		// This path needs the form to be a ValueListProvider; the reminder address, if set, is
		// added as one more recipient.
		if (!usesEmailHelper()) {
			mailTask.setTokensByRecipient(((ValueListProvider) form).getValueLists());
			mailTask.addRecipients(recipients);
			if (form.getReminderAddress() != null)
				mailTask.addRecipient(form.getReminderAddress());
		} else {
			// Set the task as parent instance for the helper
			emailHelper.setMailSender(mailTask);
			emailHelper.setTokenRequest(form);
			emailHelper.setAuthDomain(getValuationSource(), getStudy(),getDialogType());
			emailHelper.setOutputMode(TokenType.EMAIL);
			emailHelper.setTokenPrefix(getExtraText());
			// The helper, holding the configured task, becomes the action that runs.
			return emailHelper;
		}

		return mailTask;
	}

	/**
	 * Liefert einen Extratext, der an den Token-Helfer uebergeben wird; standardmaessig keiner.
	 */
	protected String getExtraText() {
		return null;
	}

	abstract CodeplanScope getDialogType();

	public abstract AuthDomain getValuationSource();

	abstract Evaluation getStudy();

	@Override
	public MailSettingConfig getContactSource() {
		return MailTemplate.participantEvaluationStarted;
	}

	@Override
	public String getDefaultSubject() {
		return Messages.getString("tokenemaildialog.defaultsubject"); //$NON-NLS-1$
	}

	@Override
	public String getActionText() {
		return getName();
	}

	@Override
	public String getDisplayName() {
		return getActionText();
	}

	@Override
	public MailAction createEmailTask() {
		return new TokenMailTask(getStudy());
	}

	@Override
	public String getDetails() {
		return getActionText();
	}

	@Override
	public boolean isSubjectEnabled() {
		return false;
	}

	@Override
	public String getOkText() {
		return "Versenden";
	}
}
