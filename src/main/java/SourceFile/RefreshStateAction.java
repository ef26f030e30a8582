package SourceFile;

class RefreshStateAction extends GenericActionTask<Object> {

	final RefreshOnActivateListener owner;

	RefreshStateAction(RefreshOnActivateListener listener) {
		owner = listener;
	}

	/**
	 * No status or result text, so the refresh runs without user-visible messages.
	 */
	@Override
	public String getStatusText() {
		return null;
	}

	/**
	 * Does nothing while no perspective is active.
	 */
	@Override
	public void execute() {
		if (owner.owner.activePerspective != null) {
			owner.owner.activePerspective.refreshState();
		}
	}

	@Override
	public String succeededMessage() {
		return "";
	}

	@Override
	public String getName() {
		return Messages.getString("filedbmain.refresh.state");
	}

	@Override
	public String getResultText(Object result) {
		return null;
	}
}
