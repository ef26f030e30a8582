/*
 * Mail-configuration editor that adds name and notes fields to the inherited settings panel and
 * extends its validation. getErrorMessage checks the base errors, then a required name, then a
 * non-empty, valid sender address, then a non-empty server, then a name unique among the project's
 * other mail settings. buildContent places name and notes ahead of the inherited content, and
 * applyValue fills them after the base values.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

import one.util.streamex.StreamEx;

public class MailConfigDialog extends MailSettingsPanel
{
	private JTextField nameField;
	private TextArea notesField;

	@Override
	public void initComponents()
	{
		super.initComponents();
		// After base initialization the name gets a fixed default and the notes are cleared.
		nameField.setText("E-Mail-Konfiguration");
		notesField.setText(null);
	}

	@Override
	protected void setFieldsEnabled(boolean active)
	{
		super.setFieldsEnabled(active);
		nameField.setEnabled(active);
		notesField.setEnabled(active);
	}

	@Override
	public void applyValue(MailSetting sender)
	{
		super.applyValue(sender);

		// The enabled flag is set false while the fields are filled and true afterwards.
		setEnabledFlag(false);
		nameField.setText(sender.getName9());
		notesField.setText(sender.getNote());
		setEnabledFlag(true);
	}

	@Override
	public String getErrorMessage()
	{
		String validationError = super.getErrorMessage();

		if (validationError != null)
			return validationError;

		String name = nameField.getText();
		String nameError = Stuff.checkRequired(name, "Name");

		if (nameError != null)
			return nameError;

		// Sender address and server are read from base-panel fields looked up by key.
		String address = getTextField("uz.betreuer.senderaddress").getText();

		// An empty address gets its own message; a non-empty one is then checked for a valid
		// format.
		if (address.isEmpty())
			return "Die E-Mail-Konfiguration ist ungültig. Es wurde keine Absenderadresse angegeben.";

		if (!Stuff.isValidEmail(address))
			return "Die E-Mail-Konfiguration ist ungültig. Die Absenderadresse ist ungültig.";

		if (getTextField("mailserver").getText().isEmpty())
			return "Die E-Mail-Konfiguration ist ungültig. Es wurde kein Server angegeben.";

		// The setting returned by stopTimer is excluded from the duplicate check, so a
		// configuration does not clash with its own name. Names are compared with
		// Messages.equalsCollated, not plain equals.
		MailSetting currentSettings = stopTimer();
		boolean exists = StreamEx.of(Application.getProject().getMailSettings())
				.anyMatch(p -> !p.equals(currentSettings) && Messages.equalsCollated(name, p.getName9()));

		if (exists)
			return String.format("Es existiert bereits eine E-Mail-Konfiguration mit dem Namen \"%s\".\nBitte wählen Sie einen anderen Namen.", name);

		return null;
	}

	@Override
	protected void buildContent(JPanel panel)
	{
		panel.add(GuiFactory.createLabel2("Name"));
		nameField = GuiFactory.createTextField(30);
		panel.add(nameField, new CC().wrap());

		panel.add(GuiFactory.createLabel2("Bemerkungen"));
		notesField = GuiFactory.createTextArea(3, 30, 5000, null);
		// The notes area sits in a scroll pane with a minimum height of 36 that grows
		// horizontally.
		panel.add(SwingHelpers.wrapInScrollPane(notesField), new CC().minHeight("36").growX().pushX().wrap());

		// Name and notes are added before super.buildContent, so they come first in the panel.
		super.buildContent(panel);
	}

	@Override
	protected String getSenderAddress()
	{
		return nameField.getText();
	}

	@Override
	protected String getSenderName()
	{
		return notesField.getText();
	}
}
