/*
 * Exception that keeps, besides its message, the version found in the data file and the highest
 * version the program reads, so a caller can report both numbers.
 */
package SourceFile;

/**
 * A data file was written by a newer program version than this one can read.
 */
public class VersionException extends Exception {

	private final int fileVersion;

	private final int supportedVersion;

	public VersionException(String message, int fileVersion, int supportedVersion) {
		super(message);
		this.fileVersion = fileVersion;
		this.supportedVersion = supportedVersion;
	}

	/**
	 * @return the version the file was written with
	 */
	public int getFileVersion() {
		return fileVersion;
	}

	/**
	 * @return the highest version this program reads
	 */
	public int getSupportedVersion() {
		return supportedVersion;
	}
}
