package SourceFile;

class ManualResetButton extends Button {
	final WebMessagesParamGroupView owner;

	ManualResetButton(WebMessagesParamGroupView actionName, String action, ButtonStyle skin) {
		super(action, skin);

		owner = actionName;
	}

	@Override
	protected String getUrl() {
		return PortalUrls.buildSignature(owner.owner.keySets);
	}
}
