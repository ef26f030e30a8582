/*
 * Writes the open database to disk: the database backs itself up into a fresh temp directory and
 * the resulting files are zipped. The mode is fixed at construction. A normal save zips into the
 * window's file and removes its .bak, an autosave zips into the backup path and records it in the
 * config, and copy mode writes a dated copy next to the file. The quitAfterSave and
 * forceBackupPath flags are set from outside before a run and cleared when consumed, so each
 * affects one run only.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

class SaveTask extends ActionTask {

	private boolean autosave;
	/**
	 * Non-null selects copy mode and becomes part of the copy's file name.
	 */
	private String copyName;
	private boolean quitAfterSave;
	private boolean forceBackupPath;
	/**
	 * Optional subdirectory of the file's folder that receives copies.
	 */
	private String subDir;
	final DatabaseWindow owner;

	SaveTask(DatabaseWindow window) {
		this(window, false);
	}

	SaveTask(DatabaseWindow window, String aCopyName, String aSubDirs) {
		this(window, false, aCopyName, aSubDirs);
	}

	SaveTask(DatabaseWindow window, boolean doAutosave) {
		this(window, doAutosave, null, null);
	}

	SaveTask(DatabaseWindow window, boolean doAutosave, String aCopyName, String aSubDirs) {
		owner = window;
		autosave = doAutosave;
		copyName = aCopyName;
		subDir = aSubDirs;
	}

	@Override
	@SneakyThrows
	public void execute() {
		try {
			File backupFile;
			// A manual save without a file is refused; autosave and the quit run continue and use
			// the unnamed backup in the data directory.
			if (!autosave && owner.file == null && !quitAfterSave) {
				DatabaseWindow.logger.log(Level.SEVERE, "no file for saving");
				return;
			}
			if (copyName == null) {
				// Backup path: a file /data/exam.xyz gets /data/exam.xyz.bak. With no file, or
				// when forced, the fixed unnamed name in the data directory is used.
				if (owner.file == null || forceBackupPath) {
					backupFile = new File(DesktopIntegration.getDataDir(),
							BackupManager.unnamedFileName + "." + owner.showDbConnectionError() + ".bak");
				} else {
					// A missing folder cancels the save and clears the file, so the next Save asks
					// for a new location.
					if (!owner.file.getParentFile().exists()) {
						GuiFactory.showErrorDialog(Messages.getString("generic.er.savedir.notfound",
								owner.file.getParentFile().getAbsolutePath()));
						owner.file = null;
						owner.setFile2(owner.tempDir);
						return;
					}
					backupFile = new File(owner.file.getAbsolutePath() + ".bak");
				}
				// Either flag deletes the stale backup at the chosen path. A quit run stops right
				// after, writing nothing. A forced run, the first save under a new name, clears
				// its flag and goes on, so the unnamed autosave backup disappears.
				if (quitAfterSave || forceBackupPath) {
					if (backupFile.exists()) {
						if (!backupFile.delete()) {
							DatabaseWindow.logger.log(Level.SEVERE, "Could not delete backup file.");
						}
					}
					if (quitAfterSave) {
						quitAfterSave = false;
						return; // neither backup nor file must by created, if quit action is running,
					}
					forceBackupPath = false;
				}
			} else { //copy mode
				if (owner.file == null) {
					DatabaseWindow.logger.log(Level.SEVERE, "Could not save copy. Original has not been saved yet.");
					return;
				}
				// When the name ends in the extension, that ending is replaced by -date-copyName
				// plus the extension. For example, exam.xyz with copy name Print becomes
				// exam-<formatted date>-Print.xyz.
				String backupName = owner.file.getName().replaceFirst("\\." + owner.showDbConnectionError() + "$",
						MessageFormat.format("-{0}-{1}.{2}",
								Stuff.formatDate(new Date()), copyName, owner.showDbConnectionError()));
				File tempParent = owner.file.getParentFile();
				if (subDir != null) {
					tempParent = new File(tempParent, subDir);
					// If the subdirectory can't be created, the copy goes next to the file
					// instead.
					if (!tempParent.isDirectory()) {
						if (!tempParent.mkdirs()) {
							DatabaseWindow.logger.log(Level.SEVERE, "Could not create subdirectory.");
							tempParent = owner.file.getParentFile();
						}
					}
				}
				backupFile = new File(tempParent, backupName);
			}
			File tmpDir;
			try {
				tmpDir = TempFiles.createTempDir("backup");
			} catch (IOException e) {
				DatabaseWindow.logger.log(Level.SEVERE, "Could not create backup dir", e);
				return;
			}
			try {
				// The path is normalised to forward slashes with a trailing slash; with a
				// backslash separator, C:\work\backup1 becomes C:/work/backup1/. Single quotes are
				// doubled so the path stays inside the SQL string literal.
				String tmpPath = tmpDir.getAbsolutePath().replaceAll(Pattern.quote(FileSelector.fileSeparator),
						"/").replaceFirst("[^/]$", "$0/");
				// Only manual saves and copies defragment first and report progress; autosave goes
				// straight to the backup.
				if (!autosave) {
					fireProgress(30, Messages.getString("generic.saving.file"),
							Messages.getString("generic.checking.data"));
					Initializer.getDbmsConfig().execute("CHECKPOINT DEFRAG");
					Initializer.getDbmsConfig().execute("BACKUP DATABASE TO '" + tmpPath.replace("'", "''")
							+ "' BLOCKING AS FILES");
					// A completed manual save clears the recorded autosave path, while autosave
					// records its own, so the config names an autosave backup only until the next
					// manual save.
					if (copyName == null) { //save and save as
						Initializer.addLastOpenFile(owner.getPreferenceKey(), owner.file.getAbsolutePath());
						Config.set("last.backup.file", null, true);
					}
				} else {
					Initializer.getDbmsConfig().execute("BACKUP DATABASE TO '" + tmpPath.replace("'", "''")
							+ "' BLOCKING AS FILES");
					Config.set("last.backup.file", backupFile.getAbsolutePath(), true);
				}
				// Copies leave the window's working directory untouched.
				if (copyName == null) {
					owner.setFile2(tmpDir);
				}
				File[] contents = tmpDir.listFiles();
				if (contents != null) {
					if (autosave) {
						writeFiles(backupFile, contents);
						MessageBus.info(Messages.getString("filedb.in.autosaved"));
					} else if (copyName == null) {
						fireProgress(60, Messages.getString("generic.saving.file"),
								Messages.getString("generic.compress.data"));
						// Once the file is written the .bak is obsolete and removed, and the
						// global change flag and the window's document properties are reset to
						// unmodified.
						writeFiles(owner.file, contents);
						if (backupFile.exists()) {
							if (!backupFile.delete()) {
								DatabaseWindow.logger.log(Level.SEVERE, "Could not delete backup file.");
							}
						}
						fireProgress(90, Messages.getString("generic.saving.file"),
								Messages.getString("generic.writing"));
						MessageBus.info(Messages.getString("filedb.in.saved.file", owner.file.getAbsolutePath()));
						Main.setGlobalValue(Main.changeHappenedKey, Boolean.FALSE);
						Application.getMainFrame().getRootPane().putClientProperty("Window.documentModified", Boolean.FALSE);
						Application.getMainFrame().getRootPane().putClientProperty("Window.documentFile", owner.file);
					} else {
						writeFiles(backupFile, contents);
					}
					// The extracted files are deleted here and the directory itself in finally,
					// which also runs when listing returned null or writing failed.
					for(File file : contents) {
						file.delete();
					}
				}
			} finally {
				try {
					FileUtils.deleteDirectory(tmpDir);
				} catch (IOException e) {
					DatabaseWindow.logger.log(Level.SEVERE, "While deleting tmpDir", e);
				}
			}
		} catch (DataException ex) {
			// Database errors are rewrapped with a message naming automatic or manual save; manual
			// saves raise DetailedException instead.
			if (autosave) {
				throw new DataException(Messages.getString("filedb.er.could.not.save",
						Messages.getString("filedb.er.could.not.save.automatic.save"),
						ex.getLocalizedMessage()), ex);
			} else {
				throw new DetailedException(Messages.getString("filedb.er.could.not.save",
						Messages.getString("filedb.er.could.not.save.manual.save"),
						ex.getLocalizedMessage()), ex);
			}
		}
	}

	/**
	 * Zips into a temp file with the destination's extension and moves it over dest. If zipping or
	 * moving fails, the temp file is deleted and the zip is written straight into dest, and a
	 * failure there propagates.
	 */
	private void writeFiles(File dest, File[] contents) throws DataException {
		File tmpFile = null;
		try {
			tmpFile = TempFiles.createTempFile("data", FileSelector.getFileExtension(dest));
			ZipUtil.zipFiles(tmpFile, contents, this);
			if (Stuff.moveFile(tmpFile, dest)) {
				return;
			}
		} catch (IOException e) {
			// fall back to zipping directly into the destination
		} catch (DataException e) {
			// fall back to zipping directly into the destination
		}
		TempFiles.deleteTempFile(tmpFile);
		ZipUtil.zipFiles(dest, contents, this);
	}

	@Override
	public String getName() {
		return owner.clearDbConnectionError();
	}

	@Override
	public DuplexMode progressDialogLevel() {
		// Autosave uses a delayed progress dialog; every other run uses a single one.
		return autosave ? DuplexMode.DELAYED : DuplexMode.SINGLE;
	}

	public void setQuitAfterSave(boolean aQuitAfterSave) {
		quitAfterSave = aQuitAfterSave;
	}

	public void setForceBackupPath(boolean aForceBackupPath) {
		forceBackupPath = aForceBackupPath;
	}
}
