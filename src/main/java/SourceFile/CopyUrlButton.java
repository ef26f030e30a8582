package SourceFile;

/**
 * Button for the preview URL. Its action clears the pending usage of the preview access token.
 */
class CopyUrlButton extends Button
{
	final PreviewDialog dialog;

	CopyUrlButton(PreviewDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	protected boolean prepare()
	{
		// Clicking the button clears the pending usage of the preview token for the preview paper.
		// It depends on loadItems having set previewKey and paper first.
		AccessToken.findByText(dialog.previewKey).clearPendingUsage(dialog.paper, dialog.paper.getEvaluation());
		return true;
	}

	@Override
	protected boolean isAvailable()
	{
		return true;
	}

	@Override
	protected String getCopyText()
	{
		return dialog.url;
	}
}
