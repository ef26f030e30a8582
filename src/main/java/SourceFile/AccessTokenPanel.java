/*
 * Lets the user choose how respondents get into the survey (no password, one fixed password, or
 * generated access tokens) and keeps the panel's fields and buttons in step with the mode stored
 * for the current evaluation. createContent builds every control and must run before refresh,
 * which either redraws the panel from the stored mode through applyAccessMode or, for other
 * participant types, validates and saves through reload. A radio click runs captureLoginPassword,
 * confirmAccessChange, applyAccessMode and saveAccessMode in that order. The field pendingLoginUrl
 * carries a shortlink name from captureLoginPassword to resolvePassword, so a no-password login
 * link can be given back a name it had before.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Panel zum Einstellen der Art der Zugangskontrolle für die Befragten
 *
 */
@SuppressWarnings("JavaDoc")
public class AccessTokenPanel extends AbstractView {

	private TokenWizard tokenWizard;
	private QpSendTokenMailDialog tokenEmailAction;
	private QpSendTokenReminderMailDialog reminderAction;
	private QrCodePdfGenerator qrPdfGenerator;
	private JRadioButton noPasswordRadio;
	private JRadioButton fixedPasswordRadio;
	private JRadioButton globalTokenRadio;
	/**
	 * Textfeld für die Anzeige der URL für die Anmeldung ohne Kennwort
	 */
	JTextField noPasswordField;
	/**
	 * Package-private so FixedPasswordCopyButton can copy the login URL shown here.
	 */
	JTextField fixedPasswordField;
	private JTextField passwordInput;
	private JLabel passwordLabel;
	private ActionButton savePasswordButton;
	private Button fixedPasswordCopyButton;
	private Button noPasswordCopyButton;
	private ActionButton shortlinkEditButton;
	private ActionButton generateTokensButton;
	private ActionButton sendEmailButton;
	private ActionButton reminderButton;
	private ActionButton qrNoPasswordButton;
	private ActionButton qrPasswordButton;
	private ShortlinkEditDialog shortlinkDialog;
	/**
	 * Shortlink name kept by captureLoginPassword; resolvePassword renames the new login link to
	 * it and then clears it, so each kept name is used at most once.
	 */
	private String pendingLoginUrl;

	@Override
	public void refresh() {
		// Only for the ANONYMOUS_NOGROUPS participant type is the panel redrawn from stored
		// settings; every other type goes through reload, which validates the fixed password and
		// writes the expiry.
		if (Application.getDatabase().getParticipantType() == ParticipantType.ANONYMOUS_NOGROUPS) {
			applyAccessMode();
		} else {
			reload();
		}
	}

	/**
	 * Redraws the panel from the mode stored in the project settings, not from the radio buttons,
	 * after handing the evaluation to both mail actions. The three flags passed to
	 * setControlsEnabled enable one group per mode: password fields for FIXED_PASS, token
	 * generation and mail for GLOBAL_TOKEN, shortlink controls for NO_PASS.
	 */
	private void applyAccessMode() {
		Evaluation evaluation = Application.getDatabase();
		tokenEmailAction.apply(evaluation);
		reminderAction.apply(evaluation);
		PracticeTokenMode tokenMode = ProjectSettings.tokenPractice.readMode(evaluation);
		switch (tokenMode) {
			case GLOBAL_TOKEN -> {
				globalTokenRadio.setSelected(true);
				PasswordUtils.getLoginUrl(evaluation, null);
				setControlsEnabled(false, true, false);
			}
			case FIXED_PASS -> {
				fixedPasswordRadio.setSelected(true);
				passwordInput.setText(PasswordUtils.getFixedPassword(evaluation));
				String loginUrl = PasswordUtils.getLoginUrl(evaluation, null);
				fixedPasswordField.setText(loginUrl);
				setControlsEnabled(true, false, false);
			}
			case NO_PASS -> {
				noPasswordRadio.setSelected(true);
				// resolvePassword returns the universal token's login URL, renamed first if
				// captureLoginPassword kept an earlier name; the shortlink dialog gets the same
				// URL as its starting text.
				String url = resolvePassword();
				shortlinkDialog.setPendingText(url);
				noPasswordField.setText(url);
				setControlsEnabled(false, false, true);
			}
		}
	}


	@Override
	protected String isShowErrorDialog() {
		return Messages.getString("questorpro.accessview.ti");
	}

	@Override
	public String getFinishError() {
		return Messages.getString("questorpro.accessview.ti");
	}

	@Override
	public String getAction() {
		return Messages.getString("questorpro.accessview.ti");
	}

	@Override
	protected JComponent createContent() {
		// Objekt erzeugen, das den Token wizard für die Erzeugung von Zugangskennwörtern startet
		tokenWizard = new TokenWizard();

		// Button für die Erzeugung von Zugangstokens anlegen und Action starten
		generateTokensButton = GuiFactory.createButton("Zugangskennwörter erzeugen");
		generateTokensButton.addActionListener(e -> ActionRunner.execute(tokenWizard));

		// Button für den Versand von Zugangstokens anlegen
		tokenEmailAction = new QpSendTokenMailDialog();
		sendEmailButton = GuiFactory.createButton("Zugangsdaten per E-Mail versenden");
		sendEmailButton.addActionListener(e -> ActionRunner.execute(tokenEmailAction));
		reminderAction = new QpSendTokenReminderMailDialog();
		qrPdfGenerator = new QrCodePdfGenerator();
		qrPdfGenerator.setEvaluation(Application.getDatabase());
		qrNoPasswordButton = GuiFactory.createButton("QR-Code ohne Kennwort erzeugen");
		// Both QR buttons run the same generator, which holds the evaluation that was current when
		// the content was built.
		qrNoPasswordButton.addActionListener(e -> ActionRunner.execute(qrPdfGenerator));
		qrPasswordButton = GuiFactory.createButton("QR-Code mit Kennwort erzeugen");
		qrPasswordButton.addActionListener(e -> ActionRunner.execute(qrPdfGenerator));
		noPasswordRadio = GuiFactory.createRadioButton(Messages.getString("qp.token.practice.no.password"));
		fixedPasswordRadio = GuiFactory.createRadioButton(Messages.getString("qp.token.practice.fixed.password"));
		globalTokenRadio = GuiFactory.createRadioButton(Messages.getString("qp.token.practice.global.token"));


		passwordLabel = GuiFactory.createLabel2("Zugangskennwort: ");
		passwordInput = new JTextField(20);

		noPasswordCopyButton = new NoPasswordCopyButton(this);
		shortlinkDialog = new ShortlinkEditDialog(ShortlinkMode.QUESTIONNAIRE);
		// After the shortlink is edited the panel is redrawn, so the no-password field shows the
		// new URL.
		shortlinkDialog.setCallback(this::applyAccessMode);
		shortlinkEditButton = GuiFactory.createButton(Messages.getString("shortlink.edit.bt"));
		shortlinkEditButton.addActionListener(e -> shortlinkDialog.setVisible(true));
		fixedPasswordCopyButton = new FixedPasswordCopyButton(this);
		savePasswordButton = GuiFactory.createButton("Zugangskennwort speichern");
		// validateFixedPassword already stores a non-empty password as a side effect; the mode is
		// saved only when it reports no error.
		savePasswordButton.addActionListener(e -> {
			String error = validateFixedPassword();
			if (error != null) {
				GuiFactory.showErrorDialog(Messages.getString("qp.token.practice.fixed.password"), error);
			} else {
				saveAccessMode();
			}
		});

		ButtonGroup group = new ButtonGroup();
		group.add(noPasswordRadio);
		group.add(globalTokenRadio);
		group.add(fixedPasswordRadio);
		// Global tokens is the initial selection until applyAccessMode selects the stored mode.
		globalTokenRadio.setSelected(true);
		// The order matters: the existing shortlink name is read before the mode changes,
		// confirmAccessChange may store the new mode or refuse, and applyAccessMode then redraws
		// from the stored mode, so the radios end up showing that mode whether or not the change
		// went through. saveAccessMode finally writes the expiry for the mode selected after that
		// redraw.
		ActionListener radioListener = event -> {
			captureLoginPassword();
			confirmAccessChange();
			applyAccessMode();
			saveAccessMode();
		};
		globalTokenRadio.addActionListener(radioListener);
		noPasswordRadio.addActionListener(radioListener);
		fixedPasswordRadio.addActionListener(radioListener);

		noPasswordField = new JTextField(80);
		noPasswordField.setEditable(false);

		fixedPasswordField = new JTextField(80);
		fixedPasswordField.setEditable(false);


		// Panel für die AccessControl-GUI anlegen
		ScrollablePanel accessControlPanel = new ScrollablePanel(new LC().wrapAfter(2));

		// With two columns per row, each radio button shares a row with its QR button; skip(1)
		// leaves the first cell empty so the shortlink edit button sits under the QR button.
		accessControlPanel.add(noPasswordRadio);
		accessControlPanel.add(qrNoPasswordButton);
		accessControlPanel.add(shortlinkEditButton, new CC().skip(1));
		accessControlPanel.add(noPasswordField, new CC().gapX("30", "0"));
		accessControlPanel.add(noPasswordCopyButton);

		accessControlPanel.add(fixedPasswordRadio);
		accessControlPanel.add(qrPasswordButton, new CC().wrap());
		// split(2) puts label and input together in the first cell, leaving the second column to
		// the save button.
		accessControlPanel.add(passwordLabel, new CC().split(2).gapX("30", "0"));
		accessControlPanel.add(passwordInput);
		accessControlPanel.add(savePasswordButton);
		accessControlPanel.add(fixedPasswordField, new CC().gapX("30", "0"));
		accessControlPanel.add(fixedPasswordCopyButton);



		accessControlPanel.add(globalTokenRadio, new CC().wrap());
		accessControlPanel.add(generateTokensButton, new CC().gapX("30", "unrel").wrap());
		accessControlPanel.add(sendEmailButton, new CC().gapX("30", "unrel").wrap());
		// The reminder button exists only when the TOKEN_MAIL_LOG feature is allowed; otherwise
		// reminderButton stays null, which setControlsEnabled checks.
		if (Initializer.isFeatureAllowed(Feature.TOKEN_MAIL_LOG)) {
			reminderButton = GuiFactory.createButton("Erinnerung an Zugangsdaten per E-Mail versenden");
			reminderButton.addActionListener(e -> ActionRunner.execute(reminderAction));
			accessControlPanel.add(reminderButton, new CC().gapX("30", "unrel").wrap());
		}
		return accessControlPanel;

	}


	/**
	 * hasPasswordFields drives the fixed-password row and its QR button, generate the token and
	 * mail buttons, hasShortlink the no-password row and its QR button.
	 */
	private void setControlsEnabled(boolean hasPasswordFields, boolean generate, boolean hasShortlink) {
		passwordLabel.setEnabled(hasPasswordFields);
		passwordInput.setEnabled(hasPasswordFields);
		fixedPasswordField.setEnabled(hasPasswordFields);
		fixedPasswordCopyButton.setEnabled(hasPasswordFields);

		savePasswordButton.setEnabled(hasPasswordFields);

		generateTokensButton.setEnabled(generate);
		sendEmailButton.setEnabled(generate);
		qrNoPasswordButton.setEnabled(hasShortlink);
		qrPasswordButton.setEnabled(hasPasswordFields);

		// The reminder is enabled only in token mode and when reminderAction.check returns no
		// message; that message becomes the tooltip, and a null message removes the tooltip.
		if (reminderButton != null) {
			Evaluation evaluation = Application.getDatabase();
			String error = reminderAction.check(evaluation);
			boolean en = generate && error == null;
			reminderButton.setEnabled(en);
			reminderButton.setToolTipText(error);

		}

		noPasswordField.setEnabled(hasShortlink);
		noPasswordCopyButton.setEnabled(hasShortlink);
		shortlinkEditButton.setEnabled(hasShortlink);

	}

	/**
	 * Stores the mode chosen in the radio buttons unless tasks already exist, or unused global
	 * tokens exist and the user declines to delete them. Example: with 3 unused tokens the prompt
	 * reads "Davon wurden 3", with 1 it reads "Davon wurde 1".
	 */
	private void confirmAccessChange() {
		Evaluation evaluation = Application.getDatabase();
		if (evaluation.hasTasks()) {
			GuiFactory.showErrorMessage("Da bereits Aufgaben angelegt sind, kann die Zugangsart nicht geändert werden");
			return;
		} else if (PasswordUtils.hasGlobalToken(evaluation)) {
			int count = evaluation.getUnusedTokenCount();
			if (count > 0) {
				if (! GuiFactory.askConfirmation("Bestehende Zugangskennwörter wirklich löschen?",
						"<h2>Bestehende Zugangskennwörter wirklich löschen?</h2>Sie haben bereits Zugangskennwörter angelegt.<br>Davon wurde" + (count > 1 ? "n " : " ") + count
								+ " noch nicht zur Teilnahme benutzt.<br><br>Diese Zugangskennwörter und deren Kurzlinks für die Befragten werden <u>gelöscht</u>,<br>wenn Sie die Zugangsart jetzt umschalten auf einen Modus ohne Zugangskennwörter,<br>da diese dann ja nicht mehr benötigt werden.<br><br>Sind Sie sicher, dass Sie jetzt die Zugangsart umschalten, und alle ungenutzten<br>Zugangskennwörter löschen wollen?")) {
					return;
				}
			}
		}
		PasswordUtils.setPasswordMode(evaluation, selectedAccessMode());
	}


	/**
	 * Falls back to NO_PASS when neither the global-token nor the fixed-password radio is
	 * selected.
	 */
	private PracticeTokenMode selectedAccessMode() {
		PracticeTokenMode mode;
		if (globalTokenRadio.isSelected()) {
			mode = PracticeTokenMode.GLOBAL_TOKEN;
		} else if (fixedPasswordRadio.isSelected()) {
			mode = PracticeTokenMode.FIXED_PASS;
		} else {
			mode = PracticeTokenMode.NO_PASS;
		}
		return mode;
	}

	/**
	 * An empty fixed password is reported as an error status message instead of a dialog, and
	 * nothing is saved in that case.
	 */
	@Override
	public void reload() {
		String error = validateFixedPassword();
		if (error != null) {
			MessageBus.dispatch(new StatusMessage(MessageKind.ERROR, error));
		} else {
			saveAccessMode();
		}
	}

	/**
	 * Writes the expiry for the radio-selected mode of the current evaluation through
	 * PasswordUtils.
	 */
	private void saveAccessMode() {
		PasswordUtils.setExpiry(Application.getDatabase(), selectedAccessMode());
	}


	/**
	 * Returns null whenever the selected mode is not FIXED_PASS. In FIXED_PASS it returns the
	 * localized error for an empty input and otherwise writes the input to the evaluation as the
	 * fixed password, so callers store the password just by validating.
	 */
	private String validateFixedPassword() {
		String error = null;
		if (selectedAccessMode() == PracticeTokenMode.FIXED_PASS) {
			if (Stuff.isEmpty(passwordInput.getText())) {
				error = Messages.getString("qp.token.er.fixed.password.empty");
			} else {
				PasswordUtils.setFixedPassword(Application.getDatabase(), passwordInput.getText());
			}
		}
		return error;
	}

	@Override
	public String getIconName() {
		return "login";
	}

	@Override
	public String getTitleKey() {
		return "";
	}


	/**
	 * Reads the shortname of the universal token's login shortlink and keeps it only when
	 * non-empty, so an earlier kept name is not overwritten by an empty one.
	 */
	void captureLoginPassword() {
		Evaluation evaluation = Application.getDatabase();
		AccessToken universalToken = AccessToken.findUniversal(evaluation);
		String passwordEntry = ShortlinkService.findShortname(universalToken, ShortlinkTarget.QUESTOR_LOGIN, evaluation.getId());
		if (! Stuff.isEmpty(passwordEntry)) {
			pendingLoginUrl = passwordEntry;
		}
	}

	/**
	 * Gets a universal token from PasswordUtils.newPasswordEntry and returns its login URL. When a
	 * name was kept, the shortlink is renamed to it first, the name is cleared, and the URL is
	 * read again so the returned link reflects the rename.
	 */
	String resolvePassword() {
		Evaluation evaluation = Application.getDatabase();
		AccessToken universalToken = PasswordUtils.newPasswordEntry(evaluation);
		String shortLink = PasswordUtils.getLoginUrl(evaluation, universalToken);
		if (Stuff.isEmpty(pendingLoginUrl)) {
			return shortLink;
		}
		ShortlinkService.renameShortlink(evaluation.getId(), ShortlinkTarget.QUESTOR_LOGIN ,universalToken, pendingLoginUrl);
		pendingLoginUrl = null;
		shortLink = PasswordUtils.getLoginUrl(evaluation, universalToken);
		return shortLink;
	}


}
