/*
 * Opens the settings dialog for the job held as this action's value. The job's type builds an
 * editor panel, the panel is laid out and wrapped in a JobSettingsDialog, and the dialog is shown
 * with the job. After a successful submit the owning panel's refreshSelection runs, so the list
 * shows the saved settings.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

/**
 * An action allowing to change settings of a given {@link ServerJob}.
 */
class ChangeSettingsAction extends ParameterizedAction<ServerJob> {
	final RecurringJobsPanel panel;

	ChangeSettingsAction(RecurringJobsPanel panel) {
		super();
		this.panel = panel;
	}
	
	/** {@inheritDoc} */
	@Override
	public String getDescription() {
		return "Einstellungen ändern";
	}
	
	/** {@inheritDoc} */
	@Override
	public void execute() {
		ServerJob selectedJob = getValue();
		JobEditorPanel downloadSettingsPanel = selectedJob.getType().createEditorPanel();
		downloadSettingsPanel.initLayout();
		JobSettingsDialog dialog = new JobSettingsDialog(downloadSettingsPanel);
		// The dialog runs this listener from validateInput only after the editor panel has saved
		// the job, so the refreshed selection already carries the new values.
		dialog.addSubmitListener(this.panel::refreshSelection);
		ActionRunner.showDialogWithValue(dialog, selectedJob);
	}
	
	/** {@inheritDoc} */
	@Override
	public String getName() {
		return "Einstellungen ändern";
	}

	@Override
	public String getImageIconName() {
		return "tb_change_settings";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}

	/**
	 * Always returns null, so this check gives no message for any job.
	 */
	public String check(ServerJob t) {
		return null;
	}
}
