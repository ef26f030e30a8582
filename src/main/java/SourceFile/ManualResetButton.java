/*
 * Button whose URL is the portal signature built from the owning page's key sets.
 */
package SourceFile;

class ManualResetButton extends Button {
	final WebMessagesParamGroupView owner;

	ManualResetButton(WebMessagesParamGroupView view, String text, ButtonStyle style) {
		super(text, style);

		owner = view;
	}

	@Override
	protected String getUrl() {
		return PortalUrls.buildSignature(owner.owner.keySets);
	}
}
