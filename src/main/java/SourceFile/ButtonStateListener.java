/*
 * Re-evaluates which toolbar buttons are enabled each time the list selection changes, by calling
 * back into the editor's updateToolbarState.
 */
package SourceFile;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ButtonStateListener implements ListSelectionListener {
	final PageBreakListEditor owner;

	ButtonStateListener(PageBreakListEditor owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		owner.updateToolbarState();
	}
}
