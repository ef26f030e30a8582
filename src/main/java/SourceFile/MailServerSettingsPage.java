/*
 * Settings page that shows the portal mail settings view and takes its label and tooltip from
 * PortalSettings.mailSettingId.
 */
package SourceFile;

/**
 * Settings page for the mail server.
 */
public class MailServerSettingsPage extends AbstractSpecPanel {

	@Override
	protected MailSettingsPanel createView() {

		return new PortalEmailSettings();
	}

	@Override
	protected String isShowErrorDialog() {
		
		return PortalSettings.mailSettingId.getLabel();
	}

	@Override
	public String getTooltip() {

		return PortalSettings.mailSettingId.getDescription();
	}

	@Override
	public String getAction() {

		return "Mailserver";
	}

	@Override
	public MailSetting getMailSetting() {

		// The page always works on the setting returned by MailSetting.getOrCreateDefault().
		return MailSetting.getOrCreateDefault();
	}

	@Override
	public String getIconName() {

		return "email";
	}

}
