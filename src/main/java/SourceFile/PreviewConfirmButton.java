/*
 * A preview button that starts the preview through the perspective and then points at the
 * configuration URL for the current survey.
 */
package SourceFile;

import javax.swing.ImageIcon;

class PreviewConfirmButton extends Button
{
	final OnlineSettingsPerspective page;
	PreviewConfirmButton(final OnlineSettingsPerspective page, final String label, final ImageIcon icon)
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
		// The URL uses the survey id of the open database and passes no extra parameters.
		return PortalUrls.CONFIG.buildUrl(null,Application.getDatabase().getId(), new Object[0]);
	}
}
