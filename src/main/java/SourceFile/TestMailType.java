/*
 * Dialog for sending a test mail. It validates the chosen MailSetting, builds one TestMailForm on
 * demand as its content, passes the setting to the form in doAction, and returns a TestMailJob as
 * its action.
 */
package SourceFile;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

class TestMailType extends DataDialog
{
	private TestMailForm form;

	TestMailType()
	{
		super("Test-E-Mail senden");
	}

	public String getIcon()
	{
		return "tb_send_testmail";
	}

	@Nullable
	public String validate(MailSetting configuration)
	{
		// A null setting and an incomplete setting are rejected with separate messages; check
		// casts its value and delegates here.
		if (configuration == null)
			return "Keine E-Mail-Konfiguration gewählt.";

		if (!configuration.isComplete())
			return "Die aktuelle E-Mail-Konfiguration ist ungültig.";

		return null;
	}

	@Override
	public String getErrorMessage()
	{
		return getForm().getValidationError();
	}

	@Override
	public ActionTask getAction()
	{
		return new TestMailJob(this);
	}

	@Override
	public String getName()
	{
		return "Test-E-Mail senden";
	}

	@Override
	public void doAction()
	{
		getForm().setConfig((MailSetting) value);
		getForm().addTabs();
	}

	@Override
	public String getActionText()
	{
		return "Test-E-Mail senden";
	}

	@Override
	public JComponent createContent()
	{
		return getForm();
	}

	TestMailForm getForm()
	{
		// The form is created and laid out on first use; later calls return the same instance, so
		// every method works on one shared form.
		if (form == null)
		{
			form = new TestMailForm();
			form.initLayout();
		}

		return form;
	}

	@Nullable
	@Override
	public String check(Object value)
	{
		return validate((MailSetting) value);
	}
}
