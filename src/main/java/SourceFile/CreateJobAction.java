/*
 * Creates a new job record of the configured type in the application database, then lets the user
 * edit its settings in a JobSettingsDialog. The record exists before the dialog opens, so a cancel
 * has to remove it again, while a submit refreshes the owning panel's selection.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

/**
 * Creates a new job of a given type and opens the dialog for its settings.
 */
class CreateJobAction extends BaseJobAction {
	final RecurringJobsPanel panel;
	final JobFactory jobType;

	CreateJobAction(RecurringJobsPanel panel, JobFactory jobType) {
		super();
		this.panel = panel;
		this.jobType = jobType;
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription() {
		return jobType.getDescription();
	}

	/** {@inheritDoc} */
	@Override
	public void execute() throws DataException {
		ServerJob job = ServerJob.create(Application.getDatabase(), jobType.getClass());
		// A null loaded id means the record was not stored, so the dialog is never shown for it.
		if (job.getLoadedId() == null) {
			throw new DataException("Konnte Aufgabe nicht anlegen");
		}
		JobEditorPanel settingsPanel = jobType.createEditorPanel();
		settingsPanel.initLayout();
		JobSettingsDialog dialog = new JobSettingsDialog(settingsPanel);
		// Cancelling deletes the job created above, clears the job log cache and refreshes the
		// panel, so no unconfigured job stays in the list.
		dialog.addActionCanceledListener(s -> {
			job.delete();
			ServerJobLog.clearCache();
			panel.refresh();
		});
		dialog.addSubmitListener(panel::refreshSelection);
		ActionRunner.showDialogWithValue(dialog, job);
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return jobType.getName();
	}

	/** {@inheritDoc} */
	@Override
	public String getImageIconName() {
		return jobType.getToolbarId();
	}

	public String checkTask(ServerJob task) {
		return null;
	}
}
