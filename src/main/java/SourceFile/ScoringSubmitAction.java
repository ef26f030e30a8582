/*
 * Forwards the action event to submit() on the owning ScoringSchemeDialog, where all the work
 * happens.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScoringSubmitAction implements ActionListener {

	final ScoringSchemeDialog owner;

	ScoringSubmitAction(ScoringSchemeDialog scoringSchemeDialog) {
		owner = scoringSchemeDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.submit();
	}
}
