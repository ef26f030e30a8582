/*
 * Turns each menu click into a RatingsResetAction queued through ActionRunner, with the listener
 * itself as the action's argument.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearRatingsListener implements ActionListener {
	ClearRatingsListener(MainWindow mainWindow) {
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		ActionRunner.enqueueAction(new RatingsResetAction(ClearRatingsListener.this));
	}
}
