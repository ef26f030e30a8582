/*
 * Handles a click on the page-break button: unless copyValue(true) returns true and ends the
 * click, a fresh page break of the controller's scope is placed after the last selected item.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

class PageBreakAction implements ActionListener {
	final ElementController controller;
	final AbstractQuestionController questionController;

	PageBreakAction(AbstractQuestionController questionController,
			ElementController controller) {
		this.questionController = questionController;
		this.controller = controller;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (questionController.copyValue(true)) {
			return;
		}
		// Check if something is selected
		Collection selected = controller.getSelectedItems();
		Item item = null;
		// Leaves item as the last element of the selection, or null when the selection is empty.
		for (Iterator iter = selected.iterator(); iter.hasNext();) {
			item = (Item) iter.next();
		}
		if (item == null) {
			return;
		}

		PageBreakItem newBreak = new PageBreakItem(questionController
				.getPageBreakScope(), Language.CANONICAL_LANGUAGE);
		controller.setCurrentItem(newBreak, item);
	}
}
