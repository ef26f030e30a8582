/*
 * Action that moves the selected job into one fixed state and saves it. getValidationError refuses
 * a change to the job's current state and an activation without a next run time.
 */
package SourceFile;

/**
 * An action to set a {@link ServerJob} to a specific state.
 */
class SetJobStatusAction extends BaseJobAction {
	private final ServerJobState status;
	private final String label;

	SetJobStatusAction(ServerJobState status, String name) {
		super();
		this.status = status;
		this.label = name;
	}


	/** {@inheritDoc} */
	@Override
	public String getDescription() {
		return String.format("Die ausgewählte Aufgabe \"%s\" setzen", status.getLabel());
	}

	/** {@inheritDoc} */
	@Override
	public void execute() {
		job.setState(status);
		if (status == ServerJobState.ACTIVE) {
			// reset the error counter when reactivating
			job.setErrorCount(0);
		}
		job.saveChanges();
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return label;
	}

	@Override
	public String getImageIconName() {
		return status == ServerJobState.ACTIVE ? "tb_activate" : "tb_inactive";
	}

	public String getValidationError(ServerJob task) {
		// Activation is refused only when there is no next run time and the job is not already
		// active. An inactive job with no next run gets the first message, while an active one
		// falls through to the already-in-state message.
		if (status == ServerJobState.ACTIVE && task.getNextCollect() == null && task.getState() != ServerJobState.ACTIVE) {
			return "Die ausgewählte Aufgabe hat keinen Ausführungszeitpunkt"; 
		}
		return task.getState() == status ? String.format("Die ausgewählte Aufgabe ist bereits \"%s\"", status.getLabel()) : null;
	}
}
