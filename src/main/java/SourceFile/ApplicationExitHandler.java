/*
 * Handles application exit for a DatabaseWindow. It decides whether the last run of the window's
 * shared save task writes the file or only clears backups, queues that save and then a web server
 * stop, and finally releases the lock. It reads and sets the window's file and saveTask fields
 * directly. The quit flag it sets makes SaveTask delete the backup and return without writing.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.Main;

import java.io.File;

import javax.swing.JOptionPane;

class ApplicationExitHandler implements ApplicationExitListener {

	final DatabaseWindow owner;

	ApplicationExitHandler(DatabaseWindow window) {
		owner = window;
	}

	@Override
	public void applicationExit() {
		// No file yet: offer a save chooser whose cancel button gets the quit-without-saving text,
		// with Escape disabled so the user has to pick a file or cancel explicitly.
		if (owner.file == null) {
			owner.file = owner.chooseFile(
					Messages.getString("filedbmain.quit.without.saving"),
					Messages.getString("filedbmain.quit.without.saving"), true);
		} else if (!owner.hasUnsavedChanges()) {
			// With a file and no unsaved changes reported, the global change flag decides. A
			// missing or false flag skips writing; a recorded change asks the user, and answering
			// No also skips writing.
			Boolean changeHappened = (Boolean) Main.getGlobalValue(Main.changeHappenedKey);
			if (changeHappened == null || !changeHappened.equals(Boolean.TRUE)) {
				owner.saveTask.setQuitAfterSave(true);
			} else if (JOptionPane.showConfirmDialog(owner, Messages.getString("filedbsave.msg"),
					Messages.getString("filedbsave.ti"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
				owner.saveTask.setQuitAfterSave(true);
			}
		}
		if (owner.file == null) {
			// no file chosen: quit without saving
			owner.saveTask.setQuitAfterSave(true);
		}
		BackupManager.disableBackup();
		// Registered on the shared saveTask before it is queued, so once the final save finishes
		// the temp directory and its direct children are marked for deletion at JVM exit.
		owner.saveTask.setFinishedListener(() -> {
			//after the final save operation, remove the temporary directory on exit
			if (owner.tempDir != null) {
				File[] files = owner.tempDir.listFiles();
				if (files != null) {
					for (File file : files) {
						file.deleteOnExit();
					}
				}
				owner.tempDir.deleteOnExit();
			}
		});
		ActionRunner.enqueueAction(owner.saveTask);
		//now stop Web server
		if (owner.createContentPanel()) {
			if (EmbeddedTomcatServer.isRunning()) {
				try {
					// Only failures while creating or queuing the stop action land here; they are
					// reported without rethrowing, so the lock release below still runs.
					ActionRunner.enqueueAction(new StopWebServerAction(this));
				} catch (Throwable e) {
					ErrorReporter.report(Messages.getString("filedb.er.could.not.stop.webserver"),
							e, false, null, getClass());
				}
			}
		}
		//release database lock
		LockFileManager.release();
	}
}
