/*
 * Action for the request button that opens a LockRequestDialog for the selected evaluation's
 * sub-area. Once that dialog submits, it clears the lock cache, reloads and repaints the table,
 * reselects the row and reruns onShow to recompute button states.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RequestActionListener implements ActionListener {

	final ProjectSelectionDialog dialog;

	RequestActionListener(ProjectSelectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (dialog.selectedArea != null) {
			final LockRequestDialog lrd = new LockRequestDialog();
			lrd.setSubmitListener((SubmitListener3) () -> {
				dialog.occupiers.clear();
				dialog.projectTable.fireDataChanged();
				dialog.projectTable.repaint();
				dialog.projectTable.refreshSelection();
				dialog.onShow();
			});
			lrd.setLock(dialog.selectedArea.getArea(), dialog.currentUser);
			ActionRunner.execute(lrd);
		}
	}
}
