/*
 * Handles a click on the clear button: unless copyValue(true) returns true and ends the click, the
 * current selection goes to the shared trash job.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

class ClearAction implements ActionListener {
	final AbstractQuestionController owner;

	ClearAction(AbstractQuestionController owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.copyValue(true)) {
			return;
		}
		List selected = owner.getSelectedItems();
		owner.trashJob.setValue(selected);
	}
}
