/*
 * Dialog for editing the LDAP connection and attribute-mapping settings that LdapConfig holds for
 * the current evaluation. onShow copies each stored string value into its field. The user edits
 * the fields, and validateInput writes every field back into the same settings before returning
 * true, so input is stored when the dialog validates rather than checked. createContent lays out
 * one row per setting: a right-aligned label, the field and a help button. The rows fall into
 * three blocks separated by larger gaps: server access, user attributes and group attributes. The
 * two separate name rows appear only when the installed extensions report separate name fields.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

@SuppressWarnings("unused")
class LdapConfigDialog extends ZensusDialog {
	/**
	 * Every setting has one 40-column field, and each field pairs with the LdapConfig entry of the
	 * same role in onShow, validateInput and createContent, so adding a setting means changing all
	 * three methods.
	 */
	private final JTextField serverAddressField = GuiFactory.createTextField(40);
	private final JTextField serverAuthField = GuiFactory.createTextField(40);
	private final JTextField serverLoginField = GuiFactory.createTextField(40);
	/**
	 * A password field rather than a text field, so the typed characters are masked; its contents
	 * still pass through setText and getText as a plain string.
	 */
	private final JPasswordField passwordSetting = GuiFactory.createPasswordField(40);
	private final JTextField searchBaseField = GuiFactory.createTextField(40);
	private final JTextField userKeyField = GuiFactory.createTextField(40);
	private final JTextField userNameKeyField = GuiFactory.createTextField(40);
	private final JTextField userFullNameKeyField = GuiFactory.createTextField(40);
	/**
	 * This field and the last-name field are laid out only when separate name fields are enabled,
	 * but they are loaded and saved in every case.
	 */
	private final JTextField userFirstNameKeyField = GuiFactory.createTextField(40);
	private final JTextField userLastNameKeyField = GuiFactory.createTextField(40);
	private final JTextField userMailKeyField = GuiFactory.createTextField(40);
	private final JTextField userTelKeyField = GuiFactory.createTextField(40);
	private final JTextField groupKeyField = GuiFactory.createTextField(40);
	private final JTextField groupNameKeyField = GuiFactory.createTextField(40);
	private final JTextField groupMemberKeyField = GuiFactory.createTextField(40);

	/**
	 * The title passed to the superclass is the same text that getName and createTitle return.
	 */
	LdapConfigDialog() {
		super("LDAP Konfiguration ändern");
	}

	@Override
	public String getName() {
		return "LDAP Konfiguration ändern";
	}

	@Override
	public String createTitle() {
		return "LDAP Konfiguration ändern";
	}

	@Override
	public void submit() {
		// Adds nothing to the superclass behaviour; the settings have already been written in
		// validateInput.
		super.submit();
	}

	@Override
	public void onShow() {
		// The evaluation is fetched once and used for every lookup, so all fields are filled from
		// the same settings context.
		final Evaluation evaluation = Evaluation.getCurrent();
		this.serverAddressField.setText(LdapConfig.serverAddress.getStringValue(evaluation));
		this.serverAuthField.setText(LdapConfig.serverAuth.getStringValue(evaluation));
		this.serverLoginField.setText(LdapConfig.serverLogin.getStringValue(evaluation));
		// The stored server password is loaded into the masked field like any other setting, so it
		// can be edited and is written back with the rest.
		this.passwordSetting.setText(LdapConfig.serverPassword.getStringValue(evaluation));
		this.searchBaseField.setText(LdapConfig.searchBase.getStringValue(evaluation));
		this.userKeyField.setText(LdapConfig.userKey.getStringValue(evaluation));
		this.userNameKeyField.setText(LdapConfig.userNameKey.getStringValue(evaluation));
		this.userFullNameKeyField.setText(LdapConfig.userFullNameKey.getStringValue(evaluation));
		this.userFirstNameKeyField.setText(LdapConfig.userFirstNameKey.getStringValue(evaluation));
		this.userLastNameKeyField.setText(LdapConfig.userLastNameKey.getStringValue(evaluation));
		this.userMailKeyField.setText(LdapConfig.userMailKey.getStringValue(evaluation));
		this.userTelKeyField.setText(LdapConfig.userTelKey.getStringValue(evaluation));
		this.groupKeyField.setText(LdapConfig.groupKey.getStringValue(evaluation));
		this.groupNameKeyField.setText(LdapConfig.groupNameKey.getStringValue(evaluation));
		this.groupMemberKeyField.setText(LdapConfig.groupMemberKey.getStringValue(evaluation));
	}

	@Override
	public boolean validateInput() {
		final Evaluation evaluation = Evaluation.getCurrent();
		// Values are written without checks, so whatever text a field holds, blank included, is
		// passed to setStringValue, and the method never returns false.
		LdapConfig.serverAddress.setStringValue(evaluation, this.serverAddressField.getText());
		LdapConfig.serverAuth.setStringValue(evaluation, this.serverAuthField.getText());
		LdapConfig.serverLogin.setStringValue(evaluation, this.serverLoginField.getText());
		LdapConfig.serverPassword.setStringValue(evaluation, this.passwordSetting.getText());
		LdapConfig.searchBase.setStringValue(evaluation, this.searchBaseField.getText());
		LdapConfig.userKey.setStringValue(evaluation, this.userKeyField.getText());
		LdapConfig.userNameKey.setStringValue(evaluation, this.userNameKeyField.getText());
		LdapConfig.userFullNameKey.setStringValue(evaluation, this.userFullNameKeyField.getText());
		LdapConfig.userFirstNameKey.setStringValue(evaluation, this.userFirstNameKeyField.getText());
		LdapConfig.userLastNameKey.setStringValue(evaluation, this.userLastNameKeyField.getText());
		LdapConfig.userMailKey.setStringValue(evaluation, this.userMailKeyField.getText());
		LdapConfig.userTelKey.setStringValue(evaluation, this.userTelKeyField.getText());
		LdapConfig.groupKey.setStringValue(evaluation, this.groupKeyField.getText());
		LdapConfig.groupNameKey.setStringValue(evaluation, this.groupNameKeyField.getText());
		LdapConfig.groupMemberKey.setStringValue(evaluation, this.groupMemberKeyField.getText());
		// Always accepts; any check on the values would have to come before the writes above,
		// because they have already run by this point.
		return true;
	}

	@Override
	public JComponent createContent() {
		// wrapAfter(2) makes a two-column grid: the label fills the first cell, and the field and
		// help button share the second through split(2).
		final ScrollablePanel scrollPanel = new ScrollablePanel(new LC().wrapAfter(2));
		// Each setting uses the same three adds: a right-aligned label from the setting's label,
		// the field starting a split cell, and a usage button built from the setting's label and
		// help text, tagged as a right-side button.
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.serverAddress.getLabel()), new CC().alignX("right"));
		scrollPanel.add(this.serverAddressField, new CC().split(2));
		scrollPanel.add(GuiFactory.createUsageButton(LdapConfig.serverAddress.getLabel(), LdapConfig.serverAddress.getHelpText()),
				new CC().tag("right"));
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.serverAuth.getLabel()), new CC().alignX("right"));
		scrollPanel.add(this.serverAuthField, new CC().split(2));
		scrollPanel.add(GuiFactory.createUsageButton(LdapConfig.serverAuth.getLabel(), LdapConfig.serverAuth.getHelpText()),
				new CC().tag("right"));
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.serverLogin.getLabel()), new CC().alignX("right"));
		scrollPanel.add(this.serverLoginField, new CC().split(2));
		scrollPanel.add(GuiFactory.createUsageButton(LdapConfig.serverLogin.getLabel(), LdapConfig.serverLogin.getHelpText()),
				new CC().tag("right"));
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.serverPassword.getLabel()), new CC().alignX("right"));
		scrollPanel.add(this.passwordSetting, new CC().split(2));
		scrollPanel.add(GuiFactory.createUsageButton(LdapConfig.serverPassword.getLabel(), LdapConfig.serverPassword.getHelpText()),
				new CC().tag("right"));
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.searchBase.getLabel()), new CC().alignX("right"));
		scrollPanel.add(this.searchBaseField, new CC().split(2));
		scrollPanel.add(GuiFactory.createUsageButton(LdapConfig.searchBase.getLabel(), LdapConfig.searchBase.getHelpText()),
				new CC().tag("right"));
		// gapTop("unrel") puts an unrelated-component gap above this row, which visually starts
		// the user-attribute block.
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.userKey.getLabel()), new CC().alignX("right")
				.gapTop("unrel"));
		scrollPanel.add(this.userKeyField, new CC().split(2));
		scrollPanel.add(GuiFactory.createUsageButton(LdapConfig.userKey.getLabel(), LdapConfig.userKey.getHelpText()),
				new CC().tag("right"));
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.userNameKey.getLabel()), new CC().alignX("right"));
		scrollPanel.add(this.userNameKeyField, new CC().split(2));
		scrollPanel.add(GuiFactory.createUsageButton(LdapConfig.userNameKey.getLabel(), LdapConfig.userNameKey.getHelpText()),
				new CC().tag("right"));
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.userFullNameKey.getLabel()), new CC().alignX("right"));
		scrollPanel.add(this.userFullNameKeyField, new CC().split(2));
		scrollPanel
				.add(GuiFactory.createUsageButton(LdapConfig.userFullNameKey.getLabel(), LdapConfig.userFullNameKey.getHelpText()),
						new CC().tag("right"));
		// These two rows are optional; without separate name fields they are never added, yet
		// onShow and validateInput still read and write the two fields, so their stored values are
		// rewritten unchanged.
		if (Initializer.getExtensions().hasSeparateNameFields()) {
			scrollPanel.add(GuiFactory.createLabel2(LdapConfig.userFirstNameKey.getLabel()), new CC().alignX("right"));
			scrollPanel.add(this.userFirstNameKeyField, new CC().split(2));
			scrollPanel
					.add(GuiFactory.createUsageButton(LdapConfig.userFirstNameKey.getLabel(), LdapConfig.userFirstNameKey.getHelpText()),
							new CC().tag("right"));
			scrollPanel.add(GuiFactory.createLabel2(LdapConfig.userLastNameKey.getLabel()), new CC().alignX("right"));
			scrollPanel.add(this.userLastNameKeyField, new CC().split(2));
			scrollPanel
					.add(GuiFactory.createUsageButton(LdapConfig.userLastNameKey.getLabel(), LdapConfig.userLastNameKey.getHelpText()),
							new CC().tag("right"));
		}
		// The mail and telephone rows sit outside the condition, so they are always shown.
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.userMailKey.getLabel()), new CC().alignX("right"));
		scrollPanel.add(this.userMailKeyField, new CC().split(2));
		scrollPanel.add(GuiFactory.createUsageButton(LdapConfig.userMailKey.getLabel(), LdapConfig.userMailKey.getHelpText()),
				new CC().tag("right"));
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.userTelKey.getLabel()), new CC().alignX("right"));
		scrollPanel.add(this.userTelKeyField, new CC().split(2));
		scrollPanel.add(GuiFactory.createUsageButton(LdapConfig.userTelKey.getLabel(), LdapConfig.userTelKey.getHelpText()),
				new CC().tag("right"));
		// A second unrelated gap starts the group-attribute block.
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.groupKey.getLabel()), new CC().alignX("right")
				.gapTop("unrel"));
		scrollPanel.add(this.groupKeyField, new CC().split(2));
		scrollPanel.add(GuiFactory.createUsageButton(LdapConfig.groupKey.getLabel(), LdapConfig.groupKey.getHelpText()),
				new CC().tag("right"));
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.groupNameKey.getLabel()), new CC().alignX("right"));
		scrollPanel.add(this.groupNameKeyField, new CC().split(2));
		scrollPanel.add(GuiFactory.createUsageButton(LdapConfig.groupNameKey.getLabel(), LdapConfig.groupNameKey.getHelpText()),
				new CC().tag("right"));
		scrollPanel.add(GuiFactory.createLabel2(LdapConfig.groupMemberKey.getLabel()), new CC().alignX("right"));
		scrollPanel.add(this.groupMemberKeyField, new CC().split(2));
		scrollPanel.add(GuiFactory.createUsageButton(LdapConfig.groupMemberKey.getLabel(), LdapConfig.groupMemberKey.getHelpText()),
				new CC().tag("right"));
		return scrollPanel;
	}
}
