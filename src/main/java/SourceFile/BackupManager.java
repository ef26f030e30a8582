package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Manages backup and autosave of questionnaires.
 */
public class BackupManager {
	private static AutoSaveThread worker;

	public static final String unnamedFileName = Messages.getString("backup.unnamed.file");

	/**
	 * Start backup thread
	 * 
	 * @param backupTask
	 *            task to run when doing backup
	 * @param minutes
	 *            backup interval, backups are enabled only if it is positive
	 */
	public static void start(final ActionTask backupTask, int minutes) {
		worker = new AutoSaveThread(backupTask, minutes);
		worker.setRunning(minutes > 0);
		worker.start();
	}

	/**
	 * Returns the backup file that is valid to open for a backup file that refers to the specified file
	 * 
	 * @param file
	 *            main questionaire file
	 * @param role
	 *            name part used when the file is unnamed
	 * @return backup file to open or null if we don't want to open it
	 */
	public static File findBackup(File file, String role) {
		return validBackup(backupFile(file, role, "bak"));
	}

	/**
	 * Returns the file only if it exists and the user agrees to open it; otherwise null.
	 */
	private static File validBackup(File bakFile) {
		if (!bakFile.exists() || !confirmOpen(bakFile)) {
			return null;
		}
		return bakFile;
	}

	/**
	 * @param file
	 *            user file
	 * @param name
	 *            name part used when the file is unnamed
	 * @param reason
	 *            extension appended to the file name
	 * @return backup file to examine
	 */
	private static File backupFile(File file, final String name, final String reason) {
		File backupFile;
		if (file != null) {
			File dir = file.getParentFile();
			backupFile = new File(dir, file.getName() + "." + reason);
		} else {
			File workDir = DesktopIntegration.getDataDir();
			backupFile = new File(workDir, unnamedFileName + "." + name + "." + reason);
		}
		return backupFile;
	}

	public static boolean confirmOpen(final File file) {
		String title = Messages.getString("backup.ti.open.backup");
		String message = Messages.getString("bakckup.qu.open.backup", file.getName(), Stuff.formatSize(file.length()),
				Stuff.formatDateTime(new Date(file.lastModified())));
		return JOptionPane.showConfirmDialog(AppFrame.getFrame(), new JLabel(message), title,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * Interrupts the backup thread
	 */
	public static void stop() {
		worker.interrupt();
	}

	public static void suspend() {
		if (worker.isPaused()) {
			return;
		}
		worker.setPaused(true);
		MessageBus.info(Messages.getString("backup.in.suspended"));
	}

	public static void resume() {
		// Resumes only when an interval is set (in minutes, see start). The paused thread is woken
		// through the shared lock.
		if (worker.isPaused() && worker.getIntervalMinutes() > 0) {
			worker.setPaused(false);

			synchronized (AutoSaveThread.lock) {
				AutoSaveThread.lock.notify();
			}

			MessageBus.info(Messages.getString("backup.in.restarted"));
		}

	}

	/**
	 * Finishes the backup thread
	 * 
	 * @throws DataException
	 *             backup failed
	 */
	public static void finish() throws DataException {
		worker.executeAction();
	}

	public static void disableBackup() {
		if (worker != null) {
			worker.setRunning(false);
		}
	}
}
