/*
 * Link button that reads its URL from the dialog's previewUrl each time the URL is requested.
 */
package SourceFile;

class PreviewLinkButton extends Button {
	final PreviewDialog2 dialog;

	PreviewLinkButton(PreviewDialog2 dialog, String buttonLabel) {
		super(buttonLabel);
		this.dialog = dialog;
	}

	@Override
	protected String getUrl() {
		return dialog.previewUrl;
	}
}
