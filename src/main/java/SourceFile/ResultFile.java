/*
 * Pairs a file with the name it is shown under. The one-argument constructors use the file's own
 * name, and toString adds the absolute path.
 */
package SourceFile;

import java.io.File;

/**
 * A file that a task produced, with the name under which it is shown or sent.
 */
public class ResultFile {

	private final File file;
	private final String publicName;

	public ResultFile(File file) {
		this(file.getName(), file);
	}

	public ResultFile(String path) {
		this(new File(path));
	}

	public ResultFile(String publicName, File file) {
		this.publicName = publicName;
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/**
	 * The name under which the file is shown to the user, e.g. as a mail attachment.
	 */
	public String getPublicName() {
		return publicName;
	}

	/**
	 * Returns the public name, not the on-disk name, so the two differ when the two-argument
	 * constructor was given another name.
	 */
	public String getFileName() {
		return publicName;
	}

	@Override
	public String toString() {
		return publicName + " (" + file.getAbsolutePath() + ")";
	}
}
