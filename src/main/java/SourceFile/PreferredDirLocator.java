package SourceFile;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * Finds the user's documents folder; on Windows the file system view's default directory is that
 * folder.
 */
public class PreferredDirLocator {

	private PreferredDirLocator() {
	}

	/**
	 * @return the path of the documents folder, or null if there is none
	 */
	public static String getDocumentsPath() {
		File dir = FileSystemView.getFileSystemView().getDefaultDirectory();
		return dir == null ? null : dir.getAbsolutePath();
	}
}
