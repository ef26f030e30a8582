/*
 * Closes the owning popup as soon as its window loses activation, e.g. when another window is
 * clicked.
 */
package SourceFile;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowDeactivateListener extends WindowAdapter {
	final PopupDialog owner;

	WindowDeactivateListener(final PopupDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void windowDeactivated(final WindowEvent event) {
		this.owner.close();
	}
}
