/*
 * Configures the base mail editor for token mails. The cc text field becomes a checkbox that sends
 * a copy to one configured address, the body must contain the token or tokenlink variable, and
 * subject and body accept the field keys plus those two variables. When the token mail log feature
 * is allowed, a logging panel is added and sending gets an extra duplicate-send check. The base
 * class reaches these parts through the overridden hooks.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import net.miginfocom.layout.CC;

/**
 * E-Mail-Editor mit zusätzlichen Feldern
 */
public class TokenMailEditor2 extends BaseMailEditor {

	/**
	 * Built once when the class is initialised, from the message text with both variable names
	 * formatted in; getBodyHelp puts it in front of the body help.
	 */
	public static final String tokenVariablesHint = Messages.getString("mailtemplateeditor.he.tokenvars", Messages.getDdValueFormatted("token", true), Messages.getDdValueFormatted("tokenlink", true));

	private JCheckBox ccCheckBox;

	private TokenEmailLoggingPanel reminder;

	protected boolean subjectHelpEnabled;

	private List<String> tokenVariables;

	public TokenMailEditor2(MailSettingConfig templateConfig, boolean allowRandomRecipients, AbstractEmailDialog<?> abstractEmailDialog, boolean justSendToNewStudents) {
		// Delegates with showRecipients true.
		this(templateConfig, allowRandomRecipients, abstractEmailDialog, justSendToNewStudents, true);
	}

	public TokenMailEditor2(MailSettingConfig templateConfig, boolean allowRandomRecipients, AbstractEmailDialog<?> abstractEmailDialog2, boolean justSendToNewStudents, boolean showRecipients) {
		// Must be set before initialize, because initialize reads getSubjectHelp, which depends on
		// this flag.
		this.subjectHelpEnabled = justSendToNewStudents;
		// recipientsRequired receives showRecipients and the dialog is passed as the parent
		// window.
		initialize(true, showRecipients, templateConfig, allowRandomRecipients, abstractEmailDialog2, abstractEmailDialog2);
	}

	@Override
	protected void addCcField() {
		// The cc text field is replaced by a checkbox; with ccField left null, the base validation
		// skips the cc check.
		ccCheckBox = new JCheckBox(Messages.getString(getCheckBoxKey()));
		// The box starts unticked, and updateCcCheckBox then enables it only if the address it
		// would use is valid.
		ccCheckBox.setSelected(false);
		updateCcCheckBox();
		// wrap() ends the MigLayout row, so the next field starts on a new line.
		add(ccCheckBox, new CC().wrap());
	}

	protected String getCheckBoxKey() {
		return "tokenemail.editor.cccheckbox.mail";
	}

	@Override
	protected void addExtraFields() {
		if (Initializer.isAreaFeatureAllowed(Feature.TOKEN_MAIL_LOG)) {
			// reminder stays null while the feature isn't allowed, which isReminderEnabled treats
			// as switched off.
			reminder = new TokenEmailLoggingPanel();
			reminder.addTo(this);
		}
	}

	@Override
	public boolean isReminderEnabled() {
		// False both without the panel and with logging switched off in it.
		return reminder != null && reminder.isLoggingEnabled();
	}

	@Override
	protected List<EmailCheck> getAttachments() {
		// The duplicate-send check is appended after the base class's checks, to the list the base
		// class returns.
		List<EmailCheck> checks = super.getAttachments();
		if (Initializer.isAreaFeatureAllowed(Feature.TOKEN_MAIL_LOG)) {
			// Assumes callback is a TokenEmailDialog whenever the logging feature is enabled.
			checks.add(new EmailDuplicateSendCheck(((TokenEmailDialog) callback).getValuationSource().getId()));
		}
		return checks;
	}

	@Override
	public void reset() {
		// The checkbox state is recomputed on reset because the configured address may have
		// changed since construction.
		if (ccCheckBox != null) {
			updateCcCheckBox();
			// Unticked after the update, so a reset never keeps a copy request from before, even
			// when the box stays enabled.
			ccCheckBox.setSelected(false);
		}
		super.reset();
	}

	private void updateCcCheckBox() {
		if (ccCheckBox != null) {
			// The company edition uses the user's own address; otherwise the configured feedback
			// address is used. The box is enabled only when that address is valid.
			if (Initializer.isCompanyEdition()) {
				if (Stuff.isValidMail(Application.getUser().getMailAddress())) {
					ccCheckBox.setEnabled(true);
					ccCheckBox.setToolTipText(null);
				} else {
					ccCheckBox.setEnabled(false);
					ccCheckBox.setToolTipText("Diese Option ist nicht verfügbar. Bitte geben Sie im Menü 'Konto', Punkt 'Eigenschaften' eine gültige E-Mail-Adresse an.");
				}
			} else {
				if (Stuff.isValidMail(PortalSettings.feedbackMail.getValue(Application.getDatabase()))) {
					ccCheckBox.setEnabled(true);
					ccCheckBox.setToolTipText(null);
				} else {
					ccCheckBox.setEnabled(false);
					ccCheckBox.setToolTipText("Diese Option ist nicht verfügbar. Bitte geben Sie in der Perspektive 'Portal' im Punkt 'E-Mail-Empfänger für Meldungen' eine gültige E-Mail-Adresse an.");
				}
			}
		}
	}

	@Override
	public String getReminderAddress() {
		// The address is returned only when the box is ticked and follows the same edition rule as
		// updateCcCheckBox.
		if ((ccCheckBox != null) && (ccCheckBox.isSelected())) {
			if (Initializer.isCompanyEdition()) {
				// This follows the same edition choice as updateCcCheckBox, so the address
				// returned is the one whose validity enabled the box.
				return Application.getUser().getMailAddress();
			}
			return PortalSettings.feedbackMail.getValue(Application.getDatabase());
		} else { return null; }
	}

	@Override
	public String getCcText() {
		// No free cc text exists in this editor.
		return null;
	}

	@Override
	protected String getSubjectHelp() {
		// Null when the editor was built with justSendToNewStudents false, which is the value
		// stored in subjectHelpEnabled.
		if (!subjectHelpEnabled) { return null; }
		return ComponentFactory.buildHelpText("Sie können im Betreff Spezialvariablen angeben, um E-Mails persönlicher zu gestalten. ", (String) null, SettingSupport.buildHtml(SettingSupport.allFieldKeys(true)) + "<br/>" + SettingSupport.keyListHtml(List
				.of("istZeitGesteuert")));
	}

	@Override
	protected String getBodyHelp() {
		// The body help is always built and starts with tokenVariablesHint; unlike the subject
		// help it has no switch.
		return HtmlUtils.wrapHtml(tokenVariablesHint
				+ ComponentFactory.buildHelpText("Außerdem können Sie folgende Variablen verwenden, um den Text persönlicher zu gestalten:", null, SettingSupport.buildHtml(SettingSupport.allFieldKeys(false)) + "<br/>" + SettingSupport.keyListHtml(List
				.of("istZeitGesteuert")), false));
	}

	@Override
	protected List<String> getSubjectVariables() {
		ensureTokenVariables();
		// Returns the same list instance as getTextVariables, so subject and body always accept
		// the same names.
		return tokenVariables;
	}

	/**
	 * Built lazily once and shared by subject and body, so both accept the field keys plus token
	 * and tokenlink.
	 */
	private void ensureTokenVariables() {
		if (tokenVariables == null) {
			// The keys are copied into a new list, so adding token and tokenlink never changes the
			// list that allFieldKeys returned.
			tokenVariables = new ArrayList<>(SettingSupport.allFieldKeys(false));
			tokenVariables.add("token");
			tokenVariables.add("tokenlink");
		}
	}

	@Override
	protected List<String> getTextVariables() {
		ensureTokenVariables();
		return tokenVariables;
	}

	@Override
	protected String getTextError(String text) {
		// Either token variable is enough; a body containing neither is rejected.
		if (Stuff.containsVariable(text, "token") || Stuff.containsVariable(text, "tokenlink")) {
			// Null means the body is accepted.
			return null;
		}
		return "Mindestens eine der beiden Variablen " + Messages.getDdValueFormatted("token", true) + " oder " + Messages.getDdValueFormatted("tokenlink", true) + " muss im Text der E-Mail mindestens einmal vorhanden sein.";
	}

	@Override
	protected boolean isTeacherChoiceAvailable() { return super.isTeacherChoiceAvailable(); }

	@Override
	public void onOptionChanged() {
		super.onOptionChanged();
	}

}
