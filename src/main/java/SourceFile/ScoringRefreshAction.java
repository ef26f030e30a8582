/*
 * Marks the owning dialog dirty on any reported change, unless the current scheme is standard, in
 * which case the change is ignored and nothing becomes dirty.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScoringRefreshAction implements ActionListener {

	final ScoringSchemeDialog owner;

	ScoringRefreshAction(ScoringSchemeDialog scoringSchemeDialog) {
		this.owner = scoringSchemeDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.getCurrentScheme().isStandard()) {
			return;
		}
		owner.markDirty();
	}
}
