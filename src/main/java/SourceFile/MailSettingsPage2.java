/*
 * Settings page that edits the mail settings of the logged-in user in a MailConfigPanel.
 */
package SourceFile;

import java.util.Objects;

public class MailSettingsPage2 extends AbstractSpecPanel
{

	@Override
	protected String isShowErrorDialog()
	{
		return "Einstellungen";
	}

    @Override
    public String getIconName()
	{
		return "settings";
	}

    @Override
    public String getAction()
	{
		return "E-Mail-Einstellungen für " + getUser().getName13() + " bearbeiten";
	}

    @Override
    protected MailSettingsPanel createView()
    {
        return new MailConfigPanel();
    }

    @Override
    public MailSetting getMailSetting()
	{
		return getUser().getVatyps();
	}

	private User getUser()
	{
		// Throws a NullPointerException with the message "no user" when nobody is logged in,
		// instead of returning null.
		return Objects.requireNonNull(Application.getUser(), "no user");
	}

}
