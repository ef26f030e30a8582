/*
 * Calls enterDetail on the trash view's owner when the button created by createButtonListener is
 * activated.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrashViewListener implements ActionListener
{
	final TrashView view;

	TrashViewListener(TrashView view)
	{
		this.view = view;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		view.owner.enterDetail();
	}
}
