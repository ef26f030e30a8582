/*
 * On each selection change, gets the selected question from the editor's createLeftModel, which
 * may first reposition it, passes it to select, then enables all controls again.
 */
package SourceFile;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener4 implements ListSelectionListener {
	final PageBreakListEditor owner;

	SelectionChangeListener4(PageBreakListEditor owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		QuestionListItem newSelection = owner.createLeftModel();
		owner.select(newSelection);

		owner.setAllEnabled(true);
	}
}
