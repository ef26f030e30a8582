/*
 * Switches an IconButton's cursor to a hand while the mouse is over it and back to the default
 * when it leaves.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class IconButtonHoverListener extends MouseAdapter {

	final IconButton button;

	IconButtonHoverListener(IconButton button) {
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
