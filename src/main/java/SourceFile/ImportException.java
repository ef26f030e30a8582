package SourceFile;

/**
 * Checked exception carrying only a message.
 */
public class ImportException extends Exception {
	public ImportException(String message) {
		super(message);
	}
}
