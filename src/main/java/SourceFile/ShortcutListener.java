/*
 * Maps Ctrl+Enter, Ctrl+Delete, Ctrl+B and Ctrl+U to the panel's commit, delete, keep and defer
 * handlers and ignores every other key. The panel's own enabled checks decide whether anything
 * happens.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ShortcutListener extends KeyAdapter {
	final DirectTranscribePanel panel;

	ShortcutListener(DirectTranscribePanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		if (!evt.isControlDown()) {
			return;
		}
		switch (evt.getKeyCode()) {
			case KeyEvent.VK_ENTER :
				panel.commitText();
				break;
			case KeyEvent.VK_DELETE :
				panel.deleteImage();
				break;
			case KeyEvent.VK_B :
				panel.keepImage();
				break;
			case KeyEvent.VK_U :
				panel.deferImage();
				break;
		}
	}
}
