/*
 * Swing action that moves the page list selection up by one item; it does nothing at the first
 * item or when nothing is selected.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PreviousListItemAction extends AbstractAction
{
	PreviousListItemAction(RecoPanel p)
	{
		super();
		panel = p;
	}

	final RecoPanel panel;


	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		int index = panel.pageList.getSelectedIndex();
		if(index > 0)
		{
			panel.pageList.setSelectedIndex(index - 1);
		}


	}
}
