package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saves only after validation passes, then resets the selection if saving left nothing selected.
 */
class ScoringSaveAction implements ActionListener {

	final ScoringSchemeDialog owner;

	ScoringSaveAction(ScoringSchemeDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!owner.checkInput(false)) {
			return;
		}
		// Leaves edit mode silently and writes the form into the scheme, as validateInput() does.
		if (owner.confirmDiscard(true)) {
			owner.saveCurrentScheme();
		}
		owner.updateButtonStates();
		ScoringScheme selected = owner.getCurrentScheme();
		if (selected == null) {
			owner.selectDefaultScheme();
		}
	}
}
