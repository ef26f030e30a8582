/*
 * Removes the selected page break through the editor, which renumbers the rows after it, and then
 * selects the row above. If the selection is not a page break, an error is only logged.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

class RemovePageBreakAction implements ActionListener {
	final PageBreakListEditor owner;

	RemovePageBreakAction(PageBreakListEditor owner) {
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
            owner.questionList.setSelectedIndex(selectedIndex - 1);
        }
	}
}
