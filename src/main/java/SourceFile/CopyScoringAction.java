/*
 * Copies the scheme selected in the owning ScoringSchemeDialog into a new custom scheme and
 * selects that copy. While the dialog is creating a new scheme, the copy happens only after
 * checkInput(false) and canProceed(true) both pass.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyScoringAction implements ActionListener {

	final ScoringSchemeDialog owner;

	CopyScoringAction(ScoringSchemeDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ScoringScheme original = owner.getCurrentScheme();
		if (original == null) return;

		ScoringScheme copy;

		// only a newly created scheme has to be checked before copying
		boolean skipCheck = !owner.creatingNew;

		if (!owner.creatingNew || owner.checkInput(false)) {
			if (skipCheck || owner.canProceed(true)) {
				owner.saveCurrentScheme();

				copy = original.copy();
				copy.setName(ScoringScheme.generateCopyName(copy, 95));
				// While saving is true, ScoringCloseVeto returns no veto, so adding and selecting
				// the copy cannot be blocked by it.
				owner.saving = true;
				owner.customModel.add2(copy, true);
				owner.pendingRefresh.add(copy);
				owner.selectIndex(owner.customSelector, owner.customModel.indexOf(copy));
				owner.saving = false;
			}
			owner.refreshQuestionFields();
		}
	}
}
