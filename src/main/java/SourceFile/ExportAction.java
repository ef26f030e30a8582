/*
 * Routes an export button click to the layout dialog, which then asks for a target file and writes
 * the layout there.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportAction implements ActionListener
{
	final PortalLayoutDialog dialog;

	ExportAction(PortalLayoutDialog portalLayoutDialog)
	{
		dialog = portalLayoutDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.exportToFile();
	}
}
