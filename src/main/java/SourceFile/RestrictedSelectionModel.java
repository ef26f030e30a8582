/*
 * Selection model that leaves the selection unchanged when the requested row would be drawn
 * disabled by DisabledCellRenderer, using the same scan over the rows above. Only index0 is used,
 * so an accepted request selects a single row.
 */
package SourceFile;

import javax.swing.DefaultListSelectionModel;

class RestrictedSelectionModel extends DefaultListSelectionModel {
	final PageBreakListEditor owner;

	RestrictedSelectionModel(PageBreakListEditor owner) {
		this.owner = owner;
	}

	@Override
    public void setSelectionInterval(int index0, int index1) {
		Object selectedObject = owner.questionList.getModel().getElementAt(index0);
		boolean ignoredDisableds = false;

		for (int i = 0; i < index0; ++i) {
			if (owner.questionList.getModel().getElementAt(i) instanceof QuestionListItem) {
				if (ignoredDisableds) {
					// Returning without calling super keeps the previous selection.
					return;
				}
				boolean displayable = ((QuestionListItem) owner.questionList.getModel().getElementAt(i)).isDisplayable();

				if (! displayable) {
					if (selectedObject instanceof QuestionListItem) {
						return;
					} else {
						ignoredDisableds = true;
					}
				}
			}
		}

		super.setSelectionInterval(index0, index0);
    }
};
