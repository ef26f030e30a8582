/*
 * Key handler that maps Ctrl+B, Ctrl+Delete, Ctrl+Enter and Ctrl+F to keeping, deleting,
 * committing and approving in its ImageCommentPanel; other keys and keys pressed without Ctrl are
 * ignored.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ShortcutKeyListener extends KeyAdapter {

	final ImageCommentPanel owner;

	ShortcutKeyListener(ImageCommentPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {

		if (!e.isControlDown()) {

			return;
		}

		switch (e.getKeyCode()) {

			case KeyEvent.VK_B:

				owner.keepImage();
				break;

			case KeyEvent.VK_DELETE:

				owner.deleteImage();
				break;

			case KeyEvent.VK_ENTER:

				owner.commitComment();
				break;

			case KeyEvent.VK_F:

				owner.approveImage();
				break;

			default:
				break;
		}
	}
}
