package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Adds the escape key to a dialog.
 * Use as key listener.
 *
 */
public class EscapeKeyListener extends KeyAdapter
{
	/**
	 * Closes a dialog through its cancel action when Escape is pressed.
	 */
	final AbstractDialog dialog;

	/**
	 * Cretes a new escape key listener.
	 *
	 * @param dialog   the dialog to cancel
	 */
	public EscapeKeyListener(final AbstractDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(final KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			// A null event is passed, so the cancel action must not read its event.
			dialog.getCancelAction().actionPerformed(null);
		}
	}
}
