/*
 * Turns on the login dialog's expert mode on a click with count three or more while Alt, Shift and
 * Control are all held, then shows the expert password row.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ExpertModeListener2 extends MouseAdapter
{
	final LoginDialog dialog;

	ExpertModeListener2(LoginDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (dialog.expertMode) return;
		if (e.getClickCount() < 3) return;
		if (!e.isAltDown()) return;
		if (!e.isShiftDown()) return;
		if (!e.isControlDown()) return;
		dialog.expertMode = true;
		dialog.updateExpertVisibility();
	}
}
