/*
 * Keeps one selection across the dialog's three lists (used, custom, built-in). A new selection
 * becomes currentScheme and clears the other two lists, and then the question fields and buttons
 * refresh.
 */
package SourceFile;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ScoringSelectionListener implements ListSelectionListener {

	final ScoringSchemeDialog owner;

	ScoringSelectionListener(ScoringSchemeDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// clearSelection on the other lists fires this listener with a null value. Such events,
		// and any event while not ready, only update the buttons, so they never overwrite
		// currentScheme.
		if (!owner.ready || (((FormattedList) e.getSource()).getSelectedValue()) == null) {
			owner.updateButtonStates();
			return;
		}
		owner.currentScheme = (ScoringScheme) ((FormattedList) e.getSource()).getSelectedValue();
		if (e.getSource().equals(owner.usedSelector)) {
			owner.customSelector.clearSelection();
			owner.builtinSelector.clearSelection();
		} else if (e.getSource().equals(owner.customSelector)) {
			owner.usedSelector.clearSelection();
			owner.builtinSelector.clearSelection();
		} else if (e.getSource().equals(owner.builtinSelector)) {
			owner.usedSelector.clearSelection();
			owner.customSelector.clearSelection();
		}
		owner.refreshQuestionFields();
		owner.updateButtonStates();
	}
}
