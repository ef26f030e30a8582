package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

/**
 * Dialog to test email settings.
 * 
 * <p>
 * This dialog is used to test the email settings.
 */
class MailTestDialog extends ActionDialog {

	JTextField recipientField;
	final PortalEmailSettings settingsPage;

	/**
	 * Create a new email test dialog.
	 * 
	 * @param settingsPage The settings page to test
	 */
	MailTestDialog(PortalEmailSettings settingsPage) {
		super("E-Mail-Einstellungen testen");

		this.settingsPage = settingsPage;
	}

	@Override
	public JComponent createContent() {
		recipientField = GuiFactory.createTextField(30);
		JPanel panel = new ScrollablePanel();
		panel.setOpaque(false);
		panel.add(GuiFactory.createLabel2("Empfänger:"));
		panel.add(recipientField, new CC().wrap());

		// Only shown when the last connection attempt failed, so the browser fallback stays hidden
		// while the normal test path works.
		if (PortalEmailSettings.connectionFailed) {
			panel.add(createOpenInBrowserButton(), new CC().skip(1).split(2).alignX("right"));

			panel.add(GuiFactory.createButton("Im Browser öffnen", buildHelpText()));
		}
		
		return panel;
	}

	@Override
	public String getErrorMessage() {
		String text = recipientField.getText();
		// An empty recipient is accepted, and only a non-empty entry is checked as an address.
		// Returning null means the input is valid.
		if (!text.isEmpty() && !Stuff.isValidEmail(text)) {
			return "Empfänger muss eine gültige E-Mail-Adresse sein.";
		}

		return null;
	}

	@Override
	public ActionTask getAction() {
		// The recipient text is read when the action is built, so the task sees what the field
		// holds at that moment.
		return new PortalEmailTestTask(settingsPage, recipientField.getText());
	}

	@Override
	public String getName() {
		return getTitle();
	}

	@Override
	public String getActionText() {
		return getTitle();
	}

	@Override
	public void doAction() {
		// Nothing to do here
	}

	private Button createOpenInBrowserButton() {
		return new TestUrlButton(this);
	}

	private String buildHelpText() {
		StringBuilder sb = new StringBuilder();

		sb.append("Öffnet die generierte Url im Systembrowser.\n\n");
		sb.append("Diese Funktion kann verwendet werden, wenn der Testversand fehlschlägt.\n");
		sb.append("Dabei wird versucht den E-Mail-Versand über den Systembrowser auszulösen.\n");

		sb.append("Das erwartete Ergebnis ist eine Seite mit einer der folgenden Ergebniscodes:\n\n");

		// The help text lists every MailResult2 code, so adding a code to the enum adds it to the help
		// text as well.
		for (MailResult2 resultCode : MailResult2.values()) {
			sb.append(resultCode.getCode());
			sb.append(" - ");
			sb.append(resultCode.getMessage());
			sb.append("\n");
		}

		return sb.toString();
	}
}
