/*
 * Extends the user editor with a password field, a repeat field and a hint of the password
 * requirements, and reports login, name and area as not editable. validate runs the base checks
 * first, then requires both entries to match, the minimum length from the system settings and
 * every password rule. buildUser stores the typed password on the user the base editor builds.
 */
package SourceFile;

import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NotNull;

public class NewUserPasswordPanel extends UserEditor {

	protected NewUserPasswordPanel(final boolean autoRefresh) {
		super(autoRefresh);
	}

	public NewUserPasswordPanel() {
	}

	@Override
	protected boolean isUnrestricted() {
		return true;
	}

	private JLabel passwordHintLabel;

	@Override
	public void initComponents() {
		super.initComponents();

		// Both fields are emptied on each initialisation, so an earlier entry never remains.
		passwordField.setText("");
		repeatPasswordField.setText("");

		passwordHintLabel.setText(User.getPasswordRequirements());
	}

	@Override
	protected void buildContent(final JPanel c) {
		super.buildContent(c);

		c.add(ComponentFactory.createLabel2(Messages
				.getString("newusereditor.password")));
		c.add(passwordField);

		c.add(ComponentFactory.createLabel2(Messages
				.getString("newusereditor.repeatpw")));
		c.add(repeatPasswordField);

		c.add(passwordHintLabel, new CC().alignX("left").spanX().gapTop("unrel"));
	}

	private LimitedPasswordField passwordField, repeatPasswordField;

	@Override
	public void init() {
		super.init();
		passwordField = ComponentFactory.createSizedArea(20, 120, this);
		repeatPasswordField = ComponentFactory.createSizedArea(20, 120, this);

		passwordHintLabel = ComponentFactory.createLabel();
	}

	@Override
	public void setEditingInProgress(final boolean inProgress) {
		super.setEditingInProgress(inProgress);
		passwordField.setEditable(inProgress);
		repeatPasswordField.setEditable(inProgress);
	}

	public boolean isLoginEditable() {
		return false;
	}

	public boolean isNameEditable() {
		return false;
	}

	public boolean isAreaEditable() {
		return false;
	}

	@Override
	public MailRecipient buildUser() {
		final MailRecipient u = super.buildUser();
		u.setKey(new String(passwordField.getPassword()), true);
		return u;
	}

	@Override
	public String validate(@NotNull final List<Area2> intendedAreas) {
		final String superError = super.validate(intendedAreas);
		if(superError != null)
			return superError;
		// The match is checked before the length, so a differing repeat entry is reported first.
		if(! Arrays.equals(passwordField.getPassword(), repeatPasswordField
				.getPassword()))
			return Messages.getString("newusereditor.er.passwordmismatch");

		final int got = passwordField.getPassword().length;
		final int required = SystemSettings.MIN_PASSWORD_LENGTH
				.getValueFor((TextStore) Evaluation.getCurrent());
		// An empty password with a required length of 1 gets its own message; e.g. required 8 with
		// 5 characters typed gives the 8-character minimum message.
		if(got == 0 && required == 1)
			return "Das Passwort darf nicht leer sein.";
		if(got < required)
			return "Das Passwort muss mindestens " + required + " Zeichen lang sein.";

		// The first rule that returns a message wins; the password is valid only if every rule
		// returns null.
		for (final PasswordRule r : User.getPasswordRules()) {
			final String validationMessage = r.validate(passwordField.getPassword());
			if(validationMessage != null)
				return validationMessage;
		}
		return null;
	}
}
