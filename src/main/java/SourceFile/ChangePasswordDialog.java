/*
 * Lets a user change their own password. The old password must be confirmed, and the new one is
 * typed twice and checked against the length setting, the password rules and reuse. On success the
 * password is stored and saved directly inside validateInput. The fields are built in
 * createContent and reset in onShow, so createContent must run before onShow.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ChangePasswordDialog extends ZensusDialog {

	private JPasswordField newPasswordField;
	private JPasswordField repeatPasswordField;
	private JPasswordField oldPasswordField;
	private JLabel statusLabel;
	private final User user;

	public ChangePasswordDialog(User user) {
		this.user = user;
	}

	/**
	 * Verifies against the stored password.
	 */
	public static boolean checkOldPassword(User user, char[] password) {
		return user.verifyPassword(new String(password));
	}

	@Override
	public JComponent createContent() {
		newPasswordField = GuiFactory.createSizedArea(20, 120, null);
		repeatPasswordField = GuiFactory.createSizedArea(20, 120, null);
		oldPasswordField = GuiFactory.createSizedArea(20, 120, null);
		statusLabel = GuiFactory.createLabel();

		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));

		panel.add(GuiFactory.createLabel2("Altes Passwort"));
		panel.add(oldPasswordField);
		panel.add(GuiFactory.createLabel2("Neues Passwort"));
		panel.add(newPasswordField);
		panel.add(GuiFactory.createLabel2("Neues Passwort wiederholen"));
		panel.add(repeatPasswordField);
		panel.add(statusLabel, new CC().alignX("left").spanX().gapTop("unrel"));

		return panel;
	}

	@Override
	public void onShow() {
		newPasswordField.setText("");
		repeatPasswordField.setText("");
		oldPasswordField.setText("");
		statusLabel.setText(User.getPasswordRequirements());
		pack();
	}

	@Override
	public boolean validateInput() {
		// The old password is rejected only when both checkPassword and verifyPassword reject it.
		if (!user.checkPassword(new String(oldPasswordField.getPassword()))) {
			if (!checkOldPassword(user, oldPasswordField.getPassword())) {
				GuiFactory.showErrorDialog("Altes Passwort ist falsch.");
				return false;
			}
		}

		if (!Arrays.equals(newPasswordField.getPassword(), repeatPasswordField.getPassword())) {
			GuiFactory.showErrorDialog("Die neuen Passwörter stimmen nicht überein.");
			return false;
		}

		int length = newPasswordField.getPassword().length;
		int minLength = SystemSettings.MIN_PASSWORD_LENGTH.getInt(Evaluation.getCurrent());
		if (length < minLength) {
			GuiFactory.showErrorDialog("Das Passwort muss mindestens " + minLength + " Zeichen lang sein.");
			return false;
		}

		for (PasswordRule rule : User.getPasswordRules()) {
			String validate = rule.validate(newPasswordField.getPassword());
			if (validate != null) {
				GuiFactory.showErrorDialog(validate);
				return false;
			}
		}

		if (user.checkPasswordChars(newPasswordField.getPassword())) {
			GuiFactory.showErrorDialog("Dieses Passwort wurde bereits verwendet.");
			return false;
		}

		// This is reached only after the length and rule checks. An empty password gets here only
		// if the configured minimum is 0 or lower and every rule accepts it, and the user must
		// then confirm it explicitly.
		if (length == 0) {
			boolean confirm = GuiFactory.confirm("Leeres Passwort setzen", "Wollen Sie wirklich ein leeres Passwort setzen?");
			if (!confirm) {
				return false;
			}
		}

		// Storing happens during validation itself, so a true return means the new password is
		// already saved.
		user.setPasswordChars(newPasswordField.getPassword());
		user.save();
		MessageBus.info("Passwort geändert.");

		return true;
	}

	@Override
	public String createTitle() {
		return "Passwort ändern";
	}
}
