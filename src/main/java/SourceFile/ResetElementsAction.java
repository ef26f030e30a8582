/*
 * Resets everything below the selected row. Page breaks below it are removed, and each displayable
 * question below it has the bounds of all its primary and secondary elements set to null. The rows
 * are visited from last to first, so removing a break only shifts rows that were already handled.
 * The work runs between beginUpdate and endUpdate, and ends by refreshing the toolbar, repainting
 * the list and firing a change.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetElementsAction implements ActionListener {
	final PageBreakListEditor owner;

	ResetElementsAction(PageBreakListEditor owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.beginUpdate();
        int selectedIndex = owner.questionList.getSelectedIndex();

        for (int i = owner.questionList.getModel().getSize()-1; i > selectedIndex; --i) {
        	NumberedItem element = owner.questionList.getModel().getElementAt(i);

        	if (element instanceof PageBreak) {
        		owner.removePageBreak((PageBreak) element);
        	} else {
        		// Every row that is not a page break is taken to be a question.
        		QuestionListItem question = (QuestionListItem) element;

        		if (question.isDisplayable()) {
        			question.recomputeBounds();
        			for (AnswerItem item : question.getPrimaryElements()) {
        				item.setBounds((DoubleRectangle) null);
        			}
        			for (AnswerItem item : question.getSecondaryElements()) {
        				item.setBounds((DoubleRectangle) null);
        			}
        		}
        	}
        }
        owner.updateToolbarState();
        owner.questionList.repaint();
        owner.fireChanged();
        owner.endUpdate();
	}
}
