package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener that queues the page's cache reset each time the main window is deactivated,
 * until a reset has failed.
 */
class ResetOnDeactivateListener extends WindowAdapter {
	final WebMessagesPortalPage owner;

	ResetOnDeactivateListener(WebMessagesPortalPage page) {
		owner = page;
	}

	/**
	 * This is called, when the main window is deactivated
	 */
	@Override
	public void windowDeactivated(WindowEvent e) {
		// The flag is not cleared here, so one failure ends automatic resets for this page.
		if (owner.resetFailed) {
			return;
		}

		ActionRunner.enqueueAction(owner.resetAction);
	}
}
