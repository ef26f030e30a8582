/*
 * Email dialog that sends a test message with a fixed subject to one address typed by the user.
 * The send task is created lazily and cached, getAction adds the typed recipient to it, and
 * getErrorMessage blocks sending until the recipient is non-blank and a valid email.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TestEmailDialog extends AbstractEmailDialog<Object>
{

	private MailSendJob sender;
	private JTextField recipientField;

	@Override
	public String getDefaultSubject()
	{
		return MailSender.testSubject;
	}

	@Override
	public JComponent createContent()
	{
		// The base content is still built, but its return value is dropped and only the recipient
		// row is shown as this dialog's content.
		super.createContent();
		recipientField = GuiFactory.createTextField(30);
		JPanel recipientPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		recipientPanel.add(GuiFactory.createLabel2("Empfänger:"));
		recipientPanel.add(recipientField);
		return recipientPanel;
	}

	public TestEmailDialog()
	{
		super("Test-E-Mail senden");
	}

	@Override
	public String getName()
	{
		return "Test-E-Mail senden";
	}

	@Override
	public String getActionText()
	{
		return "Test-E-Mail senden";
	}

	@Override
	public String check(Object o)
	{
		return null;
	}

	@Override
	public MailAction createEmailTask()
	{
		if (sender == null) {
			sender = new CertificateMailTask(getDefaultSubject());
		}
		return sender;
	}

	@Override
	public String getDialogId()
	{
		return "TestEMailDialog";
	}

	@Override
	public boolean isSubjectEnabled()
	{
		return false;
	}

	@Override
	public ActionTask getAction()
	{
		super.getAction();
		// Adds the typed address to the task cached by createEmailTask before handing that task
		// out.
		sender.addRecipient(recipientField.getText());
		return sender;
	}

	@Override
	public String getErrorMessage()
	{
		String text = recipientField.getText();
		if (Stuff.isBlank(text)) {
			return "Es wurde kein Empfänger angegeben.";
		}
		if (!Stuff.isValidEmail(text)) {
			return "Die angegebene E-Mail-Adresse ist ungültig.";
		}
		return null;
	}
}
