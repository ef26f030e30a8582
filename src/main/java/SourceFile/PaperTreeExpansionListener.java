/*
 * Updates the enabled state of PaperView's static space and page break buttons whenever a paper
 * tree node expands or collapses. This matters because PaperView.setCurrentItem places items
 * differently in expanded and collapsed blocks.
 */
package SourceFile;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

class PaperTreeExpansionListener implements TreeExpansionListener
{
	final PaperView view;

	PaperTreeExpansionListener(PaperView view)
	{
		this.view = view;
	}

	@Override
	public void treeExpanded(TreeExpansionEvent e)
	{
		// The space button is checked against the last-element list from
		// collectSelectedItems(true), and the page break button against the plain selection,
		// matching what each validator uses.
		PaperView.addSpaceButton.updateEnabledState(view.collectSelectedItems(true));
		PaperView.pageBreakButton.updateEnabledState(view.getSelectedItems());
	}


	@Override
	public void treeCollapsed(TreeExpansionEvent e)
	{
		PaperView.addSpaceButton.updateEnabledState(view.collectSelectedItems(true));
		PaperView.pageBreakButton.updateEnabledState(view.getSelectedItems());
	}
}
