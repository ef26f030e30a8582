package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the selected custom scheme; standard schemes and schemes listed in the built-in model
 * are never deleted.
 */
class DeleteScoringAction implements ActionListener {

	final ScoringSchemeDialog owner;

	DeleteScoringAction(ScoringSchemeDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ScoringScheme scheme = owner.getSelectedScheme();
		int idx;

		if (scheme == null || scheme.isStandard()) {
			return;
		}

		// Stays 0 when deletion is refused, which makes the selection fall back to the reset
		// branch below.
		idx = 0;
		if (owner.builtinModel.contains(scheme)) {
			GuiFactory.showErrorDialog(Messages.getString("klausoptionsdialog.er.cannot.delete.used.scoring"));
		} else {
			idx = owner.schemeModel.indexOf(scheme);
			if (owner.creatingNew) {
				// Selection events are ignored while ready is false, so removing the scheme cannot
				// switch the current scheme halfway through.
				owner.ready = false;
				scheme.delete();
				owner.currentScheme = null;
				owner.creatingNew = false;
			} else {
				owner.unsavedState.put(scheme, false);
			}
			owner.schemeModel.remove(scheme, true);
		}

		// Selects the entry just above the deleted one; deleting the first entry, idx 0, falls
		// back instead.
		if (owner.schemeModel.getSize() >= idx && idx > 0) {
			owner.selectIndex(owner.customList, idx - 1);
			owner.currentScheme = owner.customList.getSelectedValue();
		} else {
			owner.resetSelection();
			if (owner.builtinModel.getSize() > 0) {
				owner.currentScheme = owner.builtinList.getSelectedValue();
			} else {
				owner.currentScheme = owner.defaultList.getSelectedValue();
			}
		}

		if (owner.newSchemes.contains(scheme)) {
			owner.newSchemes.remove(scheme);
		}
		owner.ready = true;
		owner.updateButtons();
	}
}
