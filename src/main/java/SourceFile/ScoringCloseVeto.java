package SourceFile;

/**
 * Decides whether closing the dialog must be refused; returns true to keep it open.
 */
class ScoringCloseVeto implements VetoListener {

	final ScoringSchemeDialog owner;

	ScoringCloseVeto(ScoringSchemeDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public boolean hasVeto() {
		if (!owner.ready) {
			return false;
		}
		// While a copy is being inserted the model changes must not trigger the save prompt.
		if (owner.saving) {
			return false;
		}
		// Unsaved changes are saved if the user agrees; otherwise the view is refreshed and
		// closing is refused.
		if (owner.hasChanges()) {
			if (owner.canProceed(true)) {
				owner.saveCurrent();
			} else {
				owner.refresh();
				return true;
			}
		} else {
			owner.updateButtons();
			if (owner.canProceed(true)) {
				return false;
			}
			owner.refresh();
			return true;
		}
		return false;
	}
}
