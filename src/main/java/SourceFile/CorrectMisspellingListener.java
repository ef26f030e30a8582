/*
 * Runs the owner's text correction on every item in the owner's tree, not just the selection. A
 * true result from copyValue(true) ends the click without correcting.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

class CorrectMisspellingListener implements ActionListener {

	/** Erzeugt einen CorrectMisspellingListener für die Toolbar */
	CorrectMisspellingListener(AnswerRangeEditor view) {
		this.owner = view;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.copyValue(true)) {
			return;
		}
		Collection selection = owner.treePanel.getItems();
		// The catalog is handed to the action before correctTexts runs.
		owner.correctAction.setCatalog(owner.treePanel.getCatalog());
		owner.correctAction.correctTexts(selection);
	}


	final AnswerRangeEditor owner;
}
