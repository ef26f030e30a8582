/*
 * A preview button that starts the preview through the perspective and then opens the practice URL
 * that PasswordUtils builds for the open survey.
 */
package SourceFile;

import javax.swing.ImageIcon;

class PreviewWelcomeButton extends Button
{
	final OnlineSettingsPerspective page;
	PreviewWelcomeButton(final OnlineSettingsPerspective page, final String label, final ImageIcon icon)
	{
		super(label,icon);
		this.page=page;
	}
	@Override
	protected boolean prepare()
	{
		return this.page.startPreview();
	}
	@Override
	protected boolean isAvailable()
	{
		return true;
	}
	@Override
	protected String getUrl()
	{
		return PasswordUtils.getPracticeUrl(Application.getDatabase());
	}
}
