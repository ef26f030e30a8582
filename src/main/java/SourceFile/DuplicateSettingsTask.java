/*
 * Duplicates the selected paper questionnaire settings as a cancelable action that reports
 * progress. validateSelection stores the selection as the action's value through apply, and check
 * rejects a null or empty list. execute then walks that value and duplicates each entry while a
 * shared DuplicationProgressListener is attached; the listener merges each copy's own progress
 * messages with this task's progressPercent and progressMessage fields. The controller's selection
 * is disabled for the run. Afterwards the copies are handed to the model, selection is enabled
 * again and the first copy is selected.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
class DuplicateSettingsTask extends ParameterizedAction<List<PaperSettings2>> {

	/**
	 * Created once and attached in turn to each setting being duplicated.
	 */
	private final ProgressListener progressListener = new DuplicationProgressListener(this);
	/** percent done */
	int progressPercent;
	/** current progress message */
	String progressMessage;
	final PaperSettingListController settings;

	DuplicateSettingsTask(final PaperSettingListController settings) {
		this.settings = settings;
	}

	@Override
	public String getName() {
		return "Papierfragebogeneinstellungen duplizieren";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public String getDescription() {
		return "Papierfragebogeneinstellungen duplizieren";
	}

	@Override
	public void execute() {
		this.settings.disableSelection();
		PaperSettings2 setting = null;
		final List<PaperSettings2> results = new ArrayList<>();

		try {
			int i = 1;
			// One more than the count, so the percentage stays below 100 inside the loop: for 3
			// settings n is 4 and the steps are 25, 50 and 75.
			final int n = this.value.size() + 1;
			for (final PaperSettings2 oldSetting : this.value) {
				this.checkCanceled();

				setting = oldSetting;
				// Both fields are set before duplicate runs, because the listener reads them while
				// that call reports its own progress.
				this.progressPercent = (100 * i++) / n;
				this.progressMessage = "Dupliziere " + oldSetting;
				this.fireProgress(this.progressPercent, "Papierfragebogeneinstellungen duplizieren", this.progressMessage);

				// Attached only for this one call and detached right after, so later progress from
				// the old setting no longer reaches this task.
				oldSetting.setProgressListener(this.progressListener);
				final PaperSettings2 newSetting = oldSetting.duplicate(this.settings.settingType.getValue(),
						"Kopie von {0}");
				oldSetting.setProgressListener( null );

				results.add(newSetting);
			}
		}

		catch (final Exception e) {
			// checkCanceled throws its AbortException undeclared; any other exception goes on
			if (!(e instanceof AbortException)) {
				throw e;
			}
			// stops duplicating; the copies made so far are kept
			if (setting != null) {
				// A cancel can arrive while the listener is still attached to the setting in
				// progress, so it is detached here.
				setting.setProgressListener(null);
			}
		}

		// Also runs after a cancel, then with only the copies finished so far.
		this.settings.model.replaceAll(results);
		this.settings.enableSelection();
		// If the run was canceled before the first copy, no copy exists and the selection is left
		// as it is.
		if (!results.isEmpty()) {
			this.settings.selectSetting(results.get(0));
		}
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	/**
	 * Takes the selected settings as the ones to duplicate and tells why they cannot be, see
	 * {@link #check(List)}.
	 */
	public String validateSelection(final List<PaperSettings2> selection) {
		apply(selection);
		return check(selection);
	}

	public String check(final List<PaperSettings2> value) {
		if (value == null || value.isEmpty()) {
			return "Mindestens eine Einstellung muss ausgewählt sein.";
		}
		return null;
	}

}
