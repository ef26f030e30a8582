/*
 * A preview button that starts the preview through the perspective and then opens the
 * questionnaire login URL with the survey's preview token.
 */
package SourceFile;

import javax.swing.ImageIcon;

class PreviewQuestionnaireButton extends Button
{
	final OnlineSettingsPerspective page;
	PreviewQuestionnaireButton(final OnlineSettingsPerspective page, final String label, final ImageIcon icon)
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
		// The token text is the preview prefix derived from the survey id. It is the token that
		// the login URL on the next line embeds.
		final AccessToken token=AccessToken.findByText(
			PasswordUtils.previewPrefix(Application.getDatabase().getId().intValue()));
		return PasswordUtils.getLoginUrl(Application.getDatabase(),token);
	}
}
