/*
 * Shows a hand cursor while the mouse is over a DialogButton and restores the default cursor when
 * it leaves.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogButtonHoverListener extends MouseAdapter {

	final DialogButton button;

	DialogButtonHoverListener(DialogButton button) {
		this.button = button;
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		button.setCursor(SwingHelpers.HAND_CURSOR);
	}

	@Override
	public void mouseExited(MouseEvent event) {
		button.setCursor(SwingHelpers.DEFAULT_CURSOR);
	}
}
