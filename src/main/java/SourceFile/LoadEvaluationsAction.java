/*
 * Task that runs the page's reload2 and then its inherited refresh, with the progress dialog in
 * delayed mode.
 */
package SourceFile;

class LoadEvaluationsAction extends ActionTask {
	final GenerateEvaluationsPage owner;

	LoadEvaluationsAction(GenerateEvaluationsPage owner_) {
		owner = owner_;

	}

	@Override
	public void execute() {
		owner.reload2();
		// Runs after reload2 so that the refresh sees the reloaded data.
		owner.superRefresh();
	}

	@Override
	public String getName() {
		return "Bewertungen laden";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}

}
