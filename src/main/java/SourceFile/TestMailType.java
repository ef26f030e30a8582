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

	@Override
	public String getIcon()
	{
		return "tb_send_testmail";
	}

	@Nullable
	public String validate(MailSetting configuration)
	{
		// The dialog needs a complete mail configuration before a test mail can be set up.
		if (configuration == null)
			return "Keine E-Mail-Konfiguration gewählt.";

		if (!configuration.isComplete())
			return "Die aktuelle E-Mail-Konfiguration ist ungültig.";

		return null;
	}

	@Override
	public String getStatusMessage()
	{
		return getForm().getValidationError();
	}

	@Override
	public ActionTask createAction()
	{
		return new TestMailJob(this);
	}

	@Override
	public String getName()
	{
		return "Test-E-Mail senden";
	}

	@Override
	public void prepareForm()
	{
		getForm().setConfig((MailSetting) value);
		getForm().addTabs();
	}

	@Override
	public String getTitle()
	{
		return "Test-E-Mail senden";
	}

	@Override
	public JComponent getComponent()
	{
		return getForm();
	}

	/**
	 * Created lazily and kept, so every caller shares one form.
	 */
	TestMailForm getForm()
	{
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
