/*
 * Access-password editor variant that hides the recipient fields and uses the anonymous reminder
 * template.
 */
package SourceFile;

public class PseudonymAccessPasswordSendStep extends AccessPasswordSendStep
{
	@Override
	protected boolean hidesRecipients()
	{
		return true;
	}

	@Override
	protected MailSettingConfig getFieldLayout()
	{
		return MailTemplate.anonymousReminder;
	}
}
