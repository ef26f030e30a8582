package SourceFile;

/**
 * An export cannot be carried out; the message says why.
 */
public class ExportException extends Exception {

	public ExportException(String message) {
		super(message);
	}
}
