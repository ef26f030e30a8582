/*
 * Rebuilds the owning dialog's question list first, so the field refresh and button states that
 * follow reflect the rebuilt list.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScoringApplyAction implements ActionListener {

	final ScoringSchemeDialog owner;

	ScoringApplyAction(ScoringSchemeDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.fillQuestionList();
		owner.refreshQuestionFields();
		owner.updateButtonStates();
	}
}
