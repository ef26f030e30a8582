/*
 * Removes the selected custom scheme from the owning ScoringSchemeDialog and moves the selection
 * to a neighbour. Null and standard schemes are ignored, and a scheme still listed in usedModel is
 * refused with an error. A scheme that is being newly created is deleted at once, while an
 * existing one is only flagged false in pendingFlags before it leaves customModel.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteScoringAction implements ActionListener {

	final ScoringSchemeDialog owner;

	DeleteScoringAction(ScoringSchemeDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ScoringScheme scheme = owner.getCurrentScheme();
		int idx;

		if (scheme == null || scheme.isStandard()) {
			return;
		}

		idx = 0;
		if (owner.usedModel.contains(scheme)) {
			GuiFactory.showErrorDialog(Messages.getString("klausoptionsdialog.er.cannot.delete.used.scoring"));
		} else {
			idx = owner.customModel.indexOf(scheme);
			if (owner.creatingNew) {
				// ready stays false until the end of this method, so ScoringSelectionListener and
				// ScoringCloseVeto ignore what happens in between.
				owner.ready = false;
				scheme.delete();
				owner.currentScheme = null;
				owner.creatingNew = false;
			} else {
				owner.pendingFlags.put(scheme, false);
			}
			owner.customModel.remove(scheme, true);
		}

		// Removing the entry at idx 3 selects index 2. idx 0 covers both the first entry and the
		// used-scheme error path, and there the default scheme is selected: currentScheme comes
		// from the used list if it has entries, else from the built-in list.
		if (owner.customModel.getSize() >= idx && idx > 0) {
			owner.selectIndex(owner.customSelector, idx - 1);
			owner.currentScheme = owner.customSelector.getSelectedValue();
		} else {
			owner.selectDefaultScheme();
			if (owner.usedModel.getSize() > 0) {
				owner.currentScheme = owner.usedSelector.getSelectedValue();
			} else {
				owner.currentScheme = owner.builtinSelector.getSelectedValue();
			}
		}

		if (owner.pendingRefresh.contains(scheme)) {
			owner.pendingRefresh.remove(scheme);
		}
		owner.ready = true;
		owner.updateButtonStates();
	}
}
