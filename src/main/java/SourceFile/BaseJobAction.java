/*
 * Gives job actions a typed job field filled by apply, accepts every job in check and asks for no
 * progress dialog.
 */
package SourceFile;

/**
 * An action on one selected {@link ServerJob}; the job is the value handed to apply.
 */
abstract class BaseJobAction extends ParameterizedAction<ServerJob> {

	/**
	 * The job the action works on, the same as {@link #getValue()}.
	 */
	protected ServerJob job;

	@Override
	public void apply(ServerJob value) {
		super.apply(value);
		// Set after super.apply, so code run inside it still sees the previous job.
		this.job = value;
	}

	/**
	 * Job actions apply to every job; the dialog that wraps them already ensures that exactly one
	 * is selected.
	 */
	@Override
	public String check(ServerJob target) {
		return null;
	}

	/**
	 * Changing a job is one quick save, so no progress dialog is shown.
	 */
	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
