/*
 * Inserts a page break just below the selected row, then moves the selection past it, also
 * skipping any page breaks that directly follow.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertPageBreakAction implements ActionListener {
	final PageBreakListEditor owner;

	InsertPageBreakAction(PageBreakListEditor owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int newSelectedIndex = owner.questionList.getSelectedIndex() + 1;
        owner.insertPageBreakAt(newSelectedIndex);
        // Example: with row 2 selected, the break goes in at 3 and the selection moves to 4, or
        // further while rows 4, 5 and so on are breaks; past the end, the new break itself is
        // selected.
        int selectedPosition = newSelectedIndex + 1;
        for (int i = newSelectedIndex; i < owner.questionList.getModel().getSize()-1; ++i) {
        	if (owner.questionList.getModel().getElementAt(i+1) instanceof PageBreak) {
        		++selectedPosition;
        	} else {
        		break;
        	}
        }
        if (owner.questionList.getModel().getSize() > selectedPosition) {
        	owner.questionList.setSelectedIndex(selectedPosition);
        } else {
        	owner.questionList.setSelectedIndex(newSelectedIndex);
        }
	}
}
