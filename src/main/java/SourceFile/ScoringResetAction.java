/*
 * For a non-standard scheme, validates the input and, if canProceed agrees, saves and reloads all
 * schemes; otherwise it restores the fields or the button states. pendingRefresh is cleared on
 * every path past the standard check.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScoringResetAction implements ActionListener {

	final ScoringSchemeDialog owner;

	ScoringResetAction(ScoringSchemeDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.getCurrentScheme().isStandard()) {
			return;
		}

		if (owner.checkInput(true)) {
			if (owner.canProceed(true)) {
				owner.saveCurrentScheme();
				owner.updateButtonStates();
				owner.reloadSchemes();
			} else {
				owner.refreshQuestionFields();
			}
		} else {
			owner.updateButtonStates();
		}
		owner.pendingRefresh.clear();
	}
}
