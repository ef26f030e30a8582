/*
 * Subtypes such as DataNotFoundException narrow the kind of failure, while callers can still catch
 * this single type.
 */
package SourceFile;

/**
 * Checked exception for errors while reading, writing or checking the project's data; it carries
 * a message shown to the user and optionally its cause.
 */
public class DataException extends Exception {

	/**
	 * For subclasses that build their message in getMessage.
	 */
	protected DataException() {
		super();
	}

	public DataException(String message) {
		super(message);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Wraps a cause; the message is the cause's message.
	 */
	public DataException(Throwable cause) {
		// A null cause gives a null message. Otherwise the cause's own message is used, not the
		// class-prefixed text that Throwable(Throwable) would produce.
		super(cause != null ? cause.getMessage() : null, cause);
	}
}
