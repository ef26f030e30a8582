package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Reverts pending edits; standard schemes are skipped and a scheme must be selected.
 */
class ScoringResetAction implements ActionListener {

	final ScoringSchemeDialog owner;

	ScoringResetAction(ScoringSchemeDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.getSelectedScheme().isStandard()) {
			return;
		}

		if (owner.validateCurrent(true)) {
			if (owner.canProceed(true)) {
				owner.saveCurrent();
				owner.updateButtons();
				owner.reloadLists();
			} else {
				owner.refresh();
			}
		} else {
			owner.updateButtons();
		}
		// Runs on every path after the standard check, so the list of newly created schemes is
		// always cleared.
		owner.newSchemes.clear();
	}
}
