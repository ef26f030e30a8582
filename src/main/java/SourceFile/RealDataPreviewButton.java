/*
 * Button whose URL points at the immediate-result page of the current evaluation, found by its
 * shortname, and built without the preview flag parameter.
 */
package SourceFile;

import javax.swing.ImageIcon;

class RealDataPreviewButton extends Button {

	final PreviewDialog3 dialog;

	RealDataPreviewButton(PreviewDialog3 dialog, String text, ImageIcon icon) {
		super(text, icon);
		this.dialog = dialog;
	}

	@Override
	protected String getUrl() {
		Integer id = Application.getDatabase().getId();
		String shortname = ShortlinkService.findShortname(null, ShortlinkTarget.IMMEDIATE_RESULT, id);
		return PortalUrls.IMAGE_RESOURCE.buildUrl(null, shortname);
	}
}
