/*
 * Continues Save As once the perspective's changes are committed: it asks for a new file and, if
 * one is chosen, stores it on the window and queues the shared save task.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.io.File;

class SaveAsFinishedListener implements ActionFinishedListener {

	final SaveAsListener owner;

	SaveAsFinishedListener(SaveAsListener listener) {
		owner = listener;
	}

	@Override
	public void actionFinished() {
		File file = owner.owner.chooseFile(null, null, false);
		if (file != null) {
			// When the document had no file before, the forced backup path makes this first save
			// remove the unnamed autosave backup.
			if (owner.owner.file == null) {
				owner.owner.saveTask.setForceBackupPath(true);
			}
			owner.owner.file = file;
			ActionRunner.enqueueAction(owner.owner.saveTask);
		}
	}
}
