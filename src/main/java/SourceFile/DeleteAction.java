/*
 * Forwards a delete button click, with its event, to the layout dialog's confirmation step before
 * anything is deleted.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteAction implements ActionListener
{
	final PortalLayoutDialog dialog;

	DeleteAction(PortalLayoutDialog portalLayoutDialog)
	{
		dialog = portalLayoutDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.confirmDelete(e);
	}
}
