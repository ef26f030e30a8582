/*
 * Window listener that, on every activation of the window, queues a RefreshStateAction that
 * refreshes the owner's active perspective.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RefreshOnActivateListener extends WindowAdapter {

	final DatabaseWindow owner;

	RefreshOnActivateListener(DatabaseWindow window) {
		owner = window;
	}

	@Override
	public void windowActivated(WindowEvent e) {
		ActionRunner.enqueueAction(new RefreshStateAction(this));
	}
}
