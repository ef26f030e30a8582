/*
 * Moves the selected page break up by removing it and inserting a new break at the previous index
 * through the editor, then selecting it. Both steps renumber the rows after them. If the selection
 * is not a break, an error is only logged.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

class MovePageBreakUpAction implements ActionListener {
	final PageBreakListEditor owner;

	MovePageBreakUpAction(PageBreakListEditor owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int selectedIndex = owner.questionList.getSelectedIndex();
        NumberedItem selectedObject = owner.questionList.getModel().getElementAt(selectedIndex);

        if (! (selectedObject instanceof PageBreak)) {
        	PageBreakListEditor.LOGGER.log(Level.SEVERE, "Selected element supposed to be a page break, but isn't.");
        } else {
        	owner.removePageBreak((PageBreak) selectedObject);
            owner.insertPageBreakAt(selectedIndex - 1);
            owner.questionList.setSelectedIndex(selectedIndex - 1);
        }
	}
}
