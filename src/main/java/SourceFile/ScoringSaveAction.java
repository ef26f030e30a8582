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
		if (!owner.validateCurrent(false)) {
			return;
		}
		owner.save();
		owner.updateButtons();
		ScoringScheme selected = owner.getSelectedScheme();
		if (selected == null) {
			owner.resetSelection();
		}
	}
}
