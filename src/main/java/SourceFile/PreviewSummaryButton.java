/*
 * A preview button that starts the preview through the perspective and then points at the
 * screen-check URL for the current survey.
 */
package SourceFile;

import javax.swing.ImageIcon;

class PreviewSummaryButton extends Button
{
	final OnlineSettingsPerspective page;
	PreviewSummaryButton(final OnlineSettingsPerspective page, final String label, final ImageIcon icon)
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
		final Integer surveyId=Application.getDatabase().getId();
		// The preview flag parameter is added to the URL, unlike the confirmation button's URL,
		// which has no extra parameters.
		return PortalUrls.SCREEN_CHECK.buildUrl(null,surveyId, new Object[]{RequestParams.previewFlag.asParameter()});
	}
}
