package SourceFile;

/**
 * Checked exception carrying a message and, where one stopped the import, its cause.
 */
public class ImportException extends Exception {
	public ImportException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure that stopped the import as the cause.
	 */
	public ImportException(String message, Throwable cause) {
		super(message, cause);
	}
}
