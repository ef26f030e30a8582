/*
 * Decides whether the page-break button applies. It returns a message when no block is selected,
 * when the context is null or empty, or when the selected block refuses the prototype break after
 * the last item of the context, and null when the break fits there.
 */
package SourceFile;

import java.util.Collection;
import java.util.Iterator;

class PageBreakEnabler implements ReportApplicabilityChecker {
	final ElementController controller;
	final PageBreakItem pageBreak;
	final AbstractQuestionController questionController;

	PageBreakEnabler(AbstractQuestionController questionController,
			ElementController controller, PageBreakItem pageBreak) {
		this.questionController = questionController;
		this.controller = controller;
		this.pageBreak = pageBreak;
	}

	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> context) {
		QuestionBlock parentBlock = controller.getSelectedValue();
		if (parentBlock == null) {
			return Messages.getString("toolbaritemenabler.er.noelement",
					new Object[0]);
		}
		if(context == null || context.isEmpty()) {
			return Messages.getString("toolbaritemenabler.er.noelement",
					new Object[0]);
		}
		Item item = null;
		for (Iterator iter = context.iterator(); iter.hasNext();) {
			item = (Item) iter.next();
		}
		if (item == null) {
			return Messages.getString("toolbaritemenabler.er.noelement",
					new Object[0]);
		}
		// The break is tested one past the item's index among the controller's item type; e.g. an
		// item at index 4 tests position 5.
		int childIndex = parentBlock.indexOfElementIn(item, controller
				.getItemType()) + 1;
		String msg = parentBlock.validateElement(pageBreak, childIndex, true,
				questionController.getItemType());
		if (msg != null) {
			return msg;
		}
		return null;
	}

}
