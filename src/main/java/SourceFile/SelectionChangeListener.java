/*
 * Reacts to list selection changes unless selection handling is off. It refreshes the toolbar's
 * enabled states, and refreshes the model once the change is final and not vetoed.
 */
package SourceFile;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {
	final PaperSettingListController owner;

	SelectionChangeListener(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(final ListSelectionEvent e) {
		if (!owner.selectionEnabled) {
			return;
		}
		owner.refreshItems();

		if (!owner.vetoed && !e.getValueIsAdjusting()) {
			owner.model.refresh();
		}

	}
}
