/*
 * Lets one account assign a new password to a different account. check decides whether the target
 * user may be handled at all, and doAction resets the two password fields before input.
 * validateInput and getErrorMessage reject unusable passwords, and getAction passes the target
 * user (the dialog's value) and the typed characters to a single reusable ChangePasswordTask. The
 * value is cast to User in validateInput and getAction, so it must hold a User by then.
 */
package SourceFile;

import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ChangeAccountPasswordDialog extends DataDialog {

	/**
	 * One task instance is reused; each getAction call overwrites its user and password.
	 */
	private ChangePasswordTask passwordChange = new ChangePasswordTask();
	private JPasswordField newPasswordField = GuiFactory.createPasswordField(20);
	private JPasswordField repeatPasswordField = GuiFactory.createPasswordField(20);
	/**
	 * Optional bold hint shown above the fields; when it is null, createContent leaves it out of
	 * the layout.
	 */
	private String infoText;
	private JLabel statusLabel = GuiFactory.createLabel();

	public ChangeAccountPasswordDialog() {
		super("Passwort ändern");
	}

	public ChangeAccountPasswordDialog(String infoText) {
		super("Passwort ändern");
		this.infoText = infoText;
	}

	@Override
	public void doAction() {
		// Clears both fields so an earlier entry never carries over into the next run, then shows
		// the password requirements and repacks, since the status text may change the size.
		newPasswordField.setText("");
		repeatPasswordField.setText("");
		statusLabel.setText(User.getPasswordRequirements());
		pack();
	}

	@Override
	public JComponent createContent() {
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));

		if (infoText != null) {
			panel.add(GuiFactory.createLabel(infoText, UiConstants.BODY_BOLD_FONT), new CC().alignX("left").spanX().gapBottom("unrel"));
		}

		panel.add(GuiFactory.createLabel2("Neues Passwort"));
		panel.add(newPasswordField, new CC().growX());
		panel.add(GuiFactory.createLabel2("Wiederholung"));
		panel.add(repeatPasswordField, new CC().growX());
		panel.add(statusLabel, new CC().alignX("left").spanX().gapTop("unrel"));

		return panel;
	}

	@Override
	public boolean validateInput() {
		// The checks run in order and stop at the first failure, each showing its own error:
		// empty, shorter than the configured minimum, rejected by any password rule, then reported
		// as already used by checkPasswordChars. Example: with a minimum of 8, a 5-character entry
		// passes the empty check and fails the length check.
		boolean valid = super.validateInput();
		if (valid) {

			int length = newPasswordField.getPassword().length;
			if (length == 0) {
				GuiFactory.showErrorDialog("Das Passwort darf nicht leer sein.");
				failed = false;
				return false;
			}
			int minLength = SystemSettings.MIN_PASSWORD_LENGTH.getInt(Evaluation.getCurrent());
			if (length < minLength) {
				GuiFactory.showErrorDialog("Das Passwort muss mindestens " + minLength + " Zeichen lang sein.");
				failed = false;
				return false;
			}
			for (PasswordRule rule : User.getPasswordRules()) {
				String validate = rule.validate(newPasswordField.getPassword());
				if (validate != null) {
					GuiFactory.showErrorDialog(validate);
					failed = false;
					return false;
				}
			}
			if (((User) value).checkPasswordChars(newPasswordField.getPassword())) {
				GuiFactory.showErrorDialog("Dieses Passwort wurde bereits verwendet.");
				failed = false;
				return false;
			}
		}

		return valid;	
	}
	
	@Override
	public void cancel() {
		super.cancel();
		
		if (getDialogListener() != null) {
			getDialogListener().canceled();
		}
	}
	
	@Override
	public String getErrorMessage() {
		// A mismatch between the two fields is reported here rather than in validateInput.
		// Arrays.equals compares the char arrays element by element, so two empty fields count as
		// equal.
		if (!Arrays.equals(newPasswordField.getPassword(), repeatPasswordField.getPassword()))
			return "Die Passwörter stimmen nicht überein.";
		return null;
	}

	@Override
	public String getActionText() {
		return "Bitte das neue Passwort eingeben";
	}

	@Override
	public ActionTask getAction() {
		passwordChange.setUser((User) value);
		passwordChange.setPassword(newPasswordField.getPassword());
		return passwordChange;
	}

	@Override
	public String check(Object x) {
		return getRestrictionMessage((User) x);
	}

	public String getRestrictionMessage(User user) {
		// The checks are ordered, so an LDAP account is refused even when it is the current user's
		// own. Example: a non-manager targeting a manager account gets the third message, while a
		// manager targeting the same account gets null, meaning the change is allowed.
		final User currentUser = Application.getUser();

		if (user.usesLdap()) {
			return "Passwörter für Konten, die per LDAP authentifiziert werden, können hier nicht geändert werden.";
		}
		if (currentUser.equals(user)) {
			return "Bitte ändern Sie Ihr eigenes Passwort im Menü \"Konto\".";
		}
		if (!currentUser.isManager()) {
			if (user.isFachCoordination() || user.isManager()) {
				return "Sie dürfen das Passwort für dieses Konto nicht ändern.";
			}
		}

		return null;
	}

	@Override
	public String getDescription() {
		return "Dem Konto ein neues Passwort zuweisen";
	}

	@Override
	public String getName() {
		return "Passwort ändern";
	}

	@Override
	public String getSubtitle() {
		return "tb_change_password";
	}
}
