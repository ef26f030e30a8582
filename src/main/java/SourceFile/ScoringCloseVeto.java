/*
 * Decides whether the scoring dialog may close. It raises no veto while the dialog is not ready or
 * is saving. Otherwise pending edits are saved if canProceed(true) agrees; a refusal refreshes the
 * question fields and vetoes closing.
 */
package SourceFile;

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
		if (owner.saving) {
			return false;
		}
		if (owner.dirty) {
			if (owner.canProceed(true)) {
				owner.saveCurrentScheme();
			} else {
				owner.refreshQuestionFields();
				return true;
			}
		} else {
			owner.updateButtonStates();
			if (owner.canProceed(true)) {
				return false;
			}
			owner.refreshQuestionFields();
			return true;
		}
		return false;
	}
}
