/*
 * Background task that asks the owning window's active perspective to refresh its state. It
 * returns no status, result or success text, so the frequent runs stay silent.
 */
package SourceFile;

class RefreshStateAction extends ActionTask {

	final RefreshOnActivateListener owner;

	RefreshStateAction(RefreshOnActivateListener listener) {
		owner = listener;
	}

	public String getStatusText() {
		return null;
	}

	@Override
	public void execute() {
		// The window can be activated before any perspective is active, so that case is skipped.
		if (owner.owner.activePerspective != null) {
			owner.owner.activePerspective.refreshState();
		}
	}

	@Override
	public String succeededMessage() {
		return "";
	}

	/**
	 * Runs on every window activation, so no progress dialog is shown.
	 */
	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}

	@Override
	public String getName() {
		return Messages.getString("filedbmain.refresh.state");
	}

	public String getResultText(Object result) {
		return null;
	}
}
