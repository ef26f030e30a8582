/*
 * Dialog wrapping a JobEditorPanel for one job. doAction hands the dialog's value to the panel,
 * and both checks report the panel's validation error. A passing validateInput saves the job
 * through the panel and then notifies each registered submit listener in the order it was added.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

class JobSettingsDialog extends DataDialog {
	private final JobEditorPanel settings;
	private final List<SubmitListener3> submitListeners = new ArrayList<>();

	public JobSettingsDialog(JobEditorPanel settings) {
		super("Einstellungen ändern");
		this.settings = settings;
	}

	/** {@inheritDoc} */
	@Override
	public JComponent createContent() {
		return settings;
	}

	/** {@inheritDoc} */
	@Override
	public boolean validateInput() {
		// Saving happens inside validation, so listeners see settings that are already stored; if
		// the base check fails, nothing is saved and no listener runs.
		boolean ret = super.validateInput();
		if (ret) {
			settings.saveJob();
			for (SubmitListener3 listener : submitListeners) {
				listener.submitted();
			}
		}
		return ret;
	}

	/**
	 * The listener is told after the job's settings have been saved.
	 */
	public void addSubmitListener(SubmitListener3 listener) {
		submitListeners.add(listener);
	}

	@Override
	public String check(Object task) {
		return settings.getValidationError();
	}

	@Override
	public String getErrorMessage() {
		return settings.getValidationError();
	}

	@Override
	public ActionTask getAction() {
		return null;
	}

	@Override
	public String getName() {
		return "Einstellungen ändern";
	}

	@Override
	public void doAction() {
		// The value is cast to ServerJob; both job actions here pass the job through
		// ActionRunner.showDialogWithValue.
		settings.setJob((ServerJob) value);
	}

	@Override
	public String getActionText() {
		return "Einstellungen ändern";
	}
}
