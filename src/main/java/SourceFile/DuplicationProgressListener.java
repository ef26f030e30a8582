package SourceFile;

/** Forwards the progress of a single duplication to the owning task. */
class DuplicationProgressListener implements ProgressListener {

	final DuplicateSettingsTask owner;

	DuplicationProgressListener(final DuplicateSettingsTask owner) {
		this.owner = owner;
	}

	@Override
	public void progress(final ProgressMessage message) {
		// The percent is the owner's current value, so sub-progress never moves the bar, and only
		// the message gains the detail text.
		this.owner.fireProgress(this.owner.progressPercent, "Papierfragebogeneinstellungen duplizieren",
				String.format("%s:\n%s", this.owner.progressMessage, message.getMessage()));
	}

}
