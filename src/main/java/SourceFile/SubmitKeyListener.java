/*
 * Key listener that submits the login dialog whenever Enter is pressed in a component it is
 * attached to.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SubmitKeyListener extends KeyAdapter
{
	final LoginDialog dialog;

	SubmitKeyListener(LoginDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			dialog.submit();
		}
	}
}
