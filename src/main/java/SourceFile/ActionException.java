/*
 * DataException subclass whose required message tells the user why an action failed.
 */
package SourceFile;

/**
 * Thrown when an action cannot finish its work, for example because a file is missing or cannot
 * be written; the message tells the user what failed.
 */
public class ActionException extends DataException {

	public ActionException(String message) {
		super(message);
	}
}
