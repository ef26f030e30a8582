/*
 * Exception for a user's cancellation, with an optional cause message; handlers that catch
 * DataException also catch it.
 */
package SourceFile;

/**
 * Thrown when the user cancels a running action; the message, where one is given, names the cause
 * of the cancellation.
 */
public class AbortException extends DataException {

	public AbortException() {
		super();
	}

	public AbortException(String cause) {
		super(cause);
	}
}
