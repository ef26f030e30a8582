/*
 * This type does not extend DataException, so a handler for one does not catch the other.
 */
package SourceFile;

/**
 * A data file could not be read: a part of it is missing or malformed.
 */
public class DatafileException extends Exception {

	public DatafileException(String message) {
		super(message);
	}

	public DatafileException(String message, Throwable cause) {
		super(message, cause);
	}
}
