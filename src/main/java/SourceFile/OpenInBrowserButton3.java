/*
 * Button labelled by its caller whose copy text is the owning ShortLinkPanel's current short link,
 * which is null until a link has been read.
 */
package SourceFile;

class OpenInBrowserButton3 extends Button {
	final ShortLinkPanel owner;

	OpenInBrowserButton3(ShortLinkPanel shortLinkPanel, String openInBrowser) {
		super(openInBrowser);
		this.owner = shortLinkPanel;
	}

	@Override
	protected String getCopyText() {
		return owner.shortLink;
	}
}
