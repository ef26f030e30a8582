/*
 * Toolbar action that forwards a click to the editor's fireAdjusted, which calls adjusted() on
 * every registered AdjustListener.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoAdjustAction implements ActionListener {
	final PageBreakListEditor owner;

	AutoAdjustAction(PageBreakListEditor owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.fireAdjusted();
	}
}
