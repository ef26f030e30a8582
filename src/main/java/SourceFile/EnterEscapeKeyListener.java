/*
 * Key listener for a MessageDialog: Enter submits and consumes the event, Escape cancels and
 * consumes it only when the dialog uses a text area, and any other key is passed to KeyAdapter.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterEscapeKeyListener extends KeyAdapter {
	
	final private MessageDialog daddy;
	
	EnterEscapeKeyListener(final MessageDialog inDialog)
	{ daddy = inDialog; };

	public void keyPressed(KeyEvent inKeyEvent) {

		if (inKeyEvent.getKeyCode() == KeyEvent.VK_ENTER)
		{
			daddy.submit();
			inKeyEvent.consume();
			return;
		}

		if (daddy.usesTextArea() && inKeyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			daddy.cancel();
			inKeyEvent.consume();
			return;
		}

		super.keyPressed(inKeyEvent);
	}
}
