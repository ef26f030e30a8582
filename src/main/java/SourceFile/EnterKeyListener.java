/*
 * Key listener that submits the given selection dialog through its confirmSelection helper
 * whenever the Enter key is pressed.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter {

	final ProjectSelectionDialog dialog;

	EnterKeyListener(ProjectSelectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			ProjectSelectionDialog.confirmSelection(dialog);
		}
	}
}
