/*
 * Save As menu handler that does nothing unless the active perspective can save. It commits
 * pending changes, synchronously when there is no commit task or by queuing that task, and then
 * hands over to SaveAsFinishedListener to pick the target file.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveAsListener implements ActionListener {

	final DatabaseWindow owner;

	SaveAsListener(DatabaseWindow window) {
		owner = window;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (owner.activePerspective.canSave()) {
			ActionFinishedListener listener = new SaveAsFinishedListener(this);
			ActionTask task = owner.activePerspective.getCommitTask();
			if (task == null) {
				owner.activePerspective.commitChanges();
				listener.actionFinished();
			} else {
				task.addVolatileFinishedListener(listener);
				ActionRunner.enqueueAction(task);
			}
		}
	}
}
