/*
 * Handles the categorisation panel's shortcuts. With Ctrl held, Enter submits, and U postpones the
 * current comment and loads the next; all other presses are ignored.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ControlKeyAdapter extends KeyAdapter {

	final FreeTextCategorizePanel view;

	ControlKeyAdapter(FreeTextCategorizePanel sender) {
		super();
		this.view = sender;
	}

	@Override
	public void keyPressed(KeyEvent ke) {
		if (!ke.isControlDown())
			return;
		switch (ke.getKeyCode()) {
			case KeyEvent.VK_ENTER -> {
				view.submit();
			}
			case KeyEvent.VK_U -> {
				view.postpone();
				view.loadNextQuestion();
			}
			default -> {
			}
		}
	}
}
