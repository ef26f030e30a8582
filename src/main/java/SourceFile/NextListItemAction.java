/*
 * Swing action that moves the page list selection down by one item.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NextListItemAction extends AbstractAction
{
	NextListItemAction(RecoPanel p)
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

		// With no selection the index is -1, so nothing happens.
		if(index != -1 && index < panel.pageList.getModel().getSize())
		{
			panel.pageList.setSelectedIndex(index + 1);
		}

	}
}
