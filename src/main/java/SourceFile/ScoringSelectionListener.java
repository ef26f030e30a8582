package SourceFile;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Keeps exactly one of the three scheme lists selected and makes the chosen scheme current.
 */
class ScoringSelectionListener implements ListSelectionListener {

	final ScoringSchemeDialog owner;

	ScoringSelectionListener(ScoringSchemeDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// While the dialog is not ready, or nothing is selected, only the button state is updated.
		if (!owner.ready || (((FormattedList) e.getSource()).getSelectedValue()) == null) {
			owner.updateButtons();
			return;
		}
		owner.currentScheme = (ScoringScheme) ((FormattedList) e.getSource()).getSelectedValue();
		if (e.getSource().equals(owner.builtinList)) {
			owner.customList.clearSelection();
			owner.defaultList.clearSelection();
		} else if (e.getSource().equals(owner.customList)) {
			owner.builtinList.clearSelection();
			owner.defaultList.clearSelection();
		} else if (e.getSource().equals(owner.defaultList)) {
			owner.builtinList.clearSelection();
			owner.customList.clearSelection();
		}
		owner.applyCurrent();
		owner.updateButtons();
	}
}
