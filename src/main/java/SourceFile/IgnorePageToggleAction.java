/*
 * Swing action that flips the selection state of the panel's ignore-page toggle button.
 */
package SourceFile;

import de.talvano.zensus.paper.RecoUserAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class IgnorePageToggleAction extends AbstractAction
{
	IgnorePageToggleAction(RecoPanel p)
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
		// Flips only while the button is enabled and the user may perform IGNORE_PAGE; otherwise
		// the event is dropped.
		if(panel.ignorePageButton.isEnabled() && panel.userActions.contains(RecoUserAction.IGNORE_PAGE))
			panel.ignorePageButton.setSelected(!panel.ignorePageButton.isSelected());

	}
}
