/*
 * Key listener that submits the layout dialog on Enter and consumes that event; other keys go to
 * the default handling.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyAdapter extends KeyAdapter
{
	final PortalLayoutDialog dialog;

	EnterKeyAdapter(PortalLayoutDialog portalLayoutDialog)
	{
		dialog = portalLayoutDialog;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			dialog.submit();
			e.consume();
		}
		else {
			super.keyPressed(e);
		}
	}
}
