/*
 * Builds a Swing form for composing an email from a template: an optional recipient row, optional
 * teacher or secretariat radio rows, a CC field, subject, body, a template button and an
 * attachment chooser. Subject and body are first filled from the template config, with the user's
 * signature appended to the body. The public constructor lays everything out at once, while the
 * protected one leaves the panel empty so a subclass can call initialize itself. Subclasses shape
 * the layout and checks through protected hooks that return false, null or empty lists here. The
 * listener classes write the selection flags and sourceId directly, and validateInput reads the
 * widgets back into an error message or null.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * editor for specifying diverse properties for sending an email starting from a template
 * - recipient(s)
 * - content template
 * - attachments
 */
public class BaseMailEditor extends MigPanel implements MailSettingHolder {

	/**
	 * Package-visible so SubmitListener can replace the subject when a template is chosen.
	 */
	JTextField subjectField;

	private JTextField ccField;

	/**
	 * Built as a RecipientsPanel, whose list is editable only when recipients are required.
	 */
	private EmailListDialog recipientsPanel;

	/**
	 * SubmitListener writes into this directly, and RecipientsPanel.doAction resets its caret and
	 * scroll.
	 */
	protected JTextArea bodyArea;

	protected FileChooserField attachmentPanel;

	private boolean recipientsRequired;

	/**
	 * May be null, in which case no extra controls are added at the end of initialize.
	 */
	protected AbstractEmailDialog<?> callback;

	/**
	 * Preferred size of the body text area, 450 by 250 pixels.
	 */
	private static final Dimension defaultSize = new Dimension(450, 250);

	/**
	 * Template name copied in by SubmitListener; stays null until a template is submitted.
	 */
	String sourceId;

	/**
	 * Starts false, which matches the teacher button that addSecretariatChoice preselects.
	 */
	boolean secretariatSelected;

	/**
	 * Starts false, which matches the preselected "teacher and all additional teachers" button in
	 * addTeacherChoice.
	 */
	boolean onlyTeacherSelected;

	public BaseMailEditor(boolean showRecipients,
						  boolean recipientsRequired,
						  MailSettingConfig templateConfig,
						  boolean allowRandomRecipients,
						  JDialog parent,
						  AbstractEmailDialog<?> abstractEmailDialog) {
		// noGrid makes components flow in rows that end only at an explicit wrap; the panel is
		// capped at 700 by 700 with zero insets.
		super(new LC().noGrid().maxWidth("700").maxHeight("700").insetsAll("0"));
		initialize(showRecipients, recipientsRequired, templateConfig, allowRandomRecipients, parent, abstractEmailDialog);
	}

	/**
	 * Leaves the panel empty; a subclass must call initialize before the getters are used, since
	 * they read widgets that only initialize creates.
	 */
	protected BaseMailEditor() {
		super(new LC().noGrid().maxWidth("700").maxHeight("700").insetsAll("0"));
	}

	protected void initialize(boolean showRecipients, boolean recipientsRequired,
							  MailSettingConfig templateConfig,
							  boolean allowRandomRecipients, JDialog parent,
							  AbstractEmailDialog<?> abstractEmailDialog2) {

		attachmentPanel = new FileChooserField(FileMode.OPEN_FILE, null, null, null, parent);

		callback = abstractEmailDialog2;

		this.recipientsRequired = recipientsRequired;

		subjectField = ComponentFactory.createTextField(500);

		recipientsPanel = new RecipientsPanel(this, recipientsRequired, allowRandomRecipients);
		TextAreaWrapper textAreaWrapper = new TextAreaWrapper("", defaultSize, true);

		bodyArea = textAreaWrapper.getTextArea();

		// A required recipient list is shown even when showRecipients is false.
		if (showRecipients || recipientsRequired) {
			add(ComponentFactory.createLabel2(Messages.getString("sendmaileditor.to")));
			add(recipientsPanel.getCountLabel());
			add(new JLabel(Messages.getString("sendmaileditor.recipients")));
			add(recipientsPanel.getActionButton(), new CC().wrap());
		}
		// Both choice rows are off by default and appear only when a subclass returns true from
		// the matching hook.
		if (isTeacherChoiceAvailable()) {
			addTeacherChoice();
		}
		if (isSecretariatSelectable()) {
			addSecretariatChoice();
		}
		addCcField();

		// Runs between CC and subject, so subclass fields appear in that position.
		addExtraFields();

		add(ComponentFactory.createLabel(Messages.getString("sendmaileditor.subject"), UiConstants.BODY_BOLD_FONT), new CC().sizeGroupX("label"));

		// Kept in a variable because the wrap may be set on it afterwards.
		CC cc = new CC().growX();
		add(subjectField, cc);

		// With subject help, the help button closes the row; without it, wrap goes on the field's
		// own constraint so the row still ends after the field.
		if (getSubjectHelp() != null) {
			add(ComponentFactory.createUsageButton("Hilfe zum E-Mail-Betreff", value -> getSubjectHelp()), new CC().wrap());
		} else {
			cc.setWrap(true);
		}

		if (getBodyHelp() != null) {
			JButton helpButton = ComponentFactory.createUsageButton("Hilfe zum E-Mail-Text", value -> getBodyHelp());
			SwingHelpers.addLabelWithButton(this, Messages.getString("sendmaileditor.emailtext"), helpButton);
		} else {
			SwingHelpers.addHeading(this, Messages.getString("sendmaileditor.emailtext"));
		}

		// The body grows both ways, with a minimum height of 100 and a preferred height of 200
		// pixels.
		add(textAreaWrapper.getScrollPane(), new CC().grow().push().height("100:200:n").wrap());

		// The template dialog reuses this editor's body help, and the submit listener set below
		// copies the chosen template into subject and body.
		EmailTemplateDialog returnValue = new CallbackEditorPanel(this, MailTemplate.findFor(templateConfig));
		IconButton epb = ComponentFactory.createEmailTemplateButton(returnValue);

		returnValue.setSubmitListener(createSubmitAction(returnValue));

		if (Application.canEdit()) {
			add(epb, new CC().wrap());
		}
		if (Application.canClose()) {
			SwingHelpers.addHeading(this, Messages.getString("sendmaileditor.attachment"));
			add(attachmentPanel.getLabel(), new CC().growX().spanX().split(2));
			add(attachmentPanel.getChooseButton());
		}
		// getMailSetting throws when no user is set, so building the editor needs a current user;
		// the caret moves to 0 so the text shows from the top.
		subjectField.setText(MailTemplate.getSubjectOrDefault(templateConfig));
		bodyArea.setText(SettingSupport.appendSignature(MailTemplate.getContentOrDefault(templateConfig), getMailSetting()));
		bodyArea.setCaretPosition(0);

		// Runs last, so the callback's controls come after everything else.
		if (callback != null) {
			callback.addExtraControls(this);
		}
	}

	@Override
	public MailSetting getMailSetting() {
		// Throws instead of returning null, so initialize, validateInput and template submission
		// all fail with IllegalStateException when there is no user.
		if (Application.getUser() == null) { throw new IllegalStateException("no current user"); }
		return Application.getUser().getMailSettings();
	}

	/**
	 * Override point that decides what happens when a template is submitted in the template
	 * dialog.
	 */
	protected SubmitListener3 createSubmitAction(EmailTemplateDialog templateDialog) {
		return new SubmitListener(this, templateDialog);
	}

	protected boolean isRecipientListVisible() {
		return true;
	}

	@Nullable
	protected String getRecipientsHint() {
		return null;
	}

	@Nullable
	protected String getBodyHelp() {
		return null;
	}

	@Nullable
	protected String getSubjectHelp() {
		return null;
	}

	/**
	 * Passed as the allowed variables to the checks in validateInput.
	 */
	protected List<String> getSubjectVariables() {
		return Collections.emptyList();
	}

	protected List<String> getTextVariables() {
		return Collections.emptyList();
	}

	public String getSourceId() {
		return sourceId;
	}

	/**
	 * Runs as the last step of validateInput; a non-null result is returned as the error.
	 */
	@Nullable
	protected String getTextError(String bodyText) {
		return null;
	}

	@Nullable
	public String getReminderAddress() {
		return null;
	}

	protected void addSecretariatChoice() {
		// The shared ButtonGroup lets only one of the two buttons be selected; the teacher button
		// starts selected.
		ButtonGroup group = new ButtonGroup();
		ModeRadioButton lpButton = ComponentFactory.createModeRadioButton("Lehrperson", new TeacherRecipientListener(this), true);
		ModeRadioButton lsButton = ComponentFactory.createModeRadioButton("Sekretariat", new SecretariatRecipientListener(this), false);

		group.add(lpButton);
		group.add(lsButton);
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.add(lpButton, new CC().alignX("left"));
		panel.add(lsButton, new CC().alignX("left"));

		panel.add(ComponentFactory.createButton("Empfänger auswählen", "Sie können hier auswählen, ob die Lehrperson oder das zugehörige Sekretariat die Mail erhalten soll. Wenn das Sekretariat ausgewählt, aber dort keine E-Mail-Adresse hinterlegt ist, wird die Mail der Lehrperson zugestellt."), new CC().dockEast());

		add(ComponentFactory.createLabel("An Sekretariate senden: ", UiConstants.BODY_BOLD_FONT), new CC().sizeGroupX("label"));
		add(panel, new CC().alignX("left").wrap());
	}

	protected boolean isSecretariatSelectable() {
		return false;
	}

	private void addTeacherChoice() {

		ButtonGroup group = new ButtonGroup();
		ModeRadioButton lpButton = ComponentFactory.createModeRadioButton("Nur Lehrperson", new OnlyTeacherListener(this), false);
		ModeRadioButton zpButton = ComponentFactory.createModeRadioButton("Lehrperson und alle Zusatzlehrenden", new TeacherAndAssistantsListener(this), true);

		group.add(lpButton);
		group.add(zpButton);
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.add(lpButton, new CC().alignX("left"));
		panel.add(zpButton, new CC().alignX("left"));
		panel.add(ComponentFactory.createButton("Empfänger auswählen", "Sie können hier auswählen, ob nur die Lehrperson oder auch alle Zusatzlehrenden die E-Mail erhalten sollen. Wenn die Option \"Lehrperson und alle Zusatzlehrenden\" gewählt ist, aber keine Zusatzlehrenden vorhanden sind, wird die Mail nur an die Lehrperson versendet."), new CC().dockEast());

		add(ComponentFactory.createLabel(Messages.getString("sendmaileditor.recipients") + ":", UiConstants.BODY_BOLD_FONT), new CC().sizeGroupX("label"));
		add(panel, new CC().alignX("left").wrap());
	}

	/**
	 * whether the choice between the teacher only and the teacher with all additional teachers is shown
	 */
	protected boolean isTeacherChoiceAvailable() {
		return false;
	}

	public void onOptionChanged() {
		// hook for subclasses, called when the recipient option changes
	}

	protected void addCcField() {
		// A subclass that overrides addCcField without calling super leaves ccField null, and
		// validateInput then skips the CC check.
		ccField = ComponentFactory.createTextField(20);

		add(ComponentFactory.createLabel(Messages.getString("sendmaileditor.cc"), UiConstants.BODY_BOLD_FONT), new CC().sizeGroupX("label"));
		add(ccField, new CC().growX().wrap());
	}

	protected void addExtraFields() {
		// implemented in subclass TokenMailEditor
	}

	public boolean isReminderEnabled() {
		return false;
	}

	public String getCcText() {
		return ccField.getText();
	}

	public String getSubjectText() {
		return subjectField.getText();
	}

	public String getBodyText() {
		return bodyArea.getText();
	}

	@Nullable
	public MailAttachment getAttachmentFile() {
		String selectedPath = attachmentPanel.getSelectedPath();
		// Returns null when no file has been chosen.
		if (selectedPath == null) { return null; }
		return new MailAttachment(new File(selectedPath));
	}

	public void clearAttachment() {
		attachmentPanel.clearSelection();
	}

	public String[] getRecipientArray() {
		return recipientsPanel.getAddressArray();
	}

	public void setBodyText(String newBodyText) {
		bodyArea.setText(newBodyText);
		SwingHelpers.resetCaretAndScroll(bodyArea);
	}

	public void setSubjectText(String newSubjectText) {
		subjectField.setText(newSubjectText);
	}

	/**
	 * Checks run in a fixed order and the first failure's message is returned; null means valid.
	 * With both an empty subject and a missing sender name, the sender name error is reported.
	 */
	public String validateInput() {
		if (recipientsRequired && (recipientsPanel.getRecipientCount() < 1)) {
			return Messages.getString("sendmaileditor.er.recipientsnecessary");
		}
		MailSetting fs = getMailSetting();
		if (Stuff.isEmpty(fs.getConfig("uz.betreuer.senderaddress"), true)) { return Messages.getString("sendmaileditor.er.nofromaddress"); }
		if (Stuff.isEmpty(fs.getConfig("uz.betreuer.sendername"), true)) { return Messages.getString("sendmaileditor.er.nofromname"); }

		String sub = getSubjectText();
		if (Stuff.isEmpty(sub, true)) { return Messages.getString("sendmaileditor.er.nosubject"); }
		String body = getBodyText();
		if (Stuff.isEmpty(body, true)) { return Messages.getString("sendmaileditor.er.notext"); }

		if (ccField != null) {
			// The placeholder is replaced by a valid address so a CC that uses it passes the
			// check; a non-null result is the invalid part, shown in the error.
			String test = ccField.getText().replace("$$fachbereichs-e-mail$$", "a@bc.de");
			String invalid = MailSender.formatAddressList(test, true, 70);
			if (invalid != null) { return Messages.getString("sendmaileditor.er.invalidcc", Messages.getString("sendmaileditor.cc"), invalid); }

		}
		StringBuffer buf = new StringBuffer();
		// The first check's boolean result goes into the second, and a true result from the second
		// returns the text collected in buf.
		if (Stuff.checkVariables(Stuff.checkVariables(false, body, Messages.getString("reasonnotplausible.er.wrongvariablesintext"), buf, getSubjectVariables()), sub, Messages.getString("reasonnotplausible.er.wrongvariablesinsubject"), buf, getTextVariables())) { return buf.toString(); }

		return getTextError(body);

	}

	public void reset() {
		recipientsPanel.clearAll();
	}

	int getRecipientCount() {
		return recipientsPanel.getRecipientCount();
	}

	public void setRecipients(String[] addresses) {
		recipientsPanel.setAddresses(addresses);
	}

	protected List<EmailCheck> getAttachments() {
		return EmailCheck.createChecks();
	}

}
