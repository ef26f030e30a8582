/*
 * Button whose URL points at the immediate-result page of the current evaluation, found by its
 * shortname, with the preview flag parameter added.
 */
package SourceFile;

import javax.swing.ImageIcon;

class RandomPreviewButton extends Button {

	final PreviewDialog3 dialog;

	RandomPreviewButton(PreviewDialog3 dialog, String text, ImageIcon icon) {
		super(text, icon);
		this.dialog = dialog;
	}

	@Override
	protected String getUrl() {
		Integer id = Application.getDatabase().getId();
		String shortname = ShortlinkService.findShortname(null, ShortlinkTarget.IMMEDIATE_RESULT, id);
		return PortalUrls.IMAGE_RESOURCE.buildUrl(null, shortname, RequestParams.previewFlag.asParameter());
	}
}
