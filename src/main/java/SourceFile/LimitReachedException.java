/*
 * Checked, so every caller must catch or declare it; only the message is stored.
 */
package SourceFile;

/**
 * Checked exception thrown when a configured limit leaves no result; the message is the text
 * that the configuration gives for the limit.
 */
public class LimitReachedException extends Exception {
	public LimitReachedException(String message) {
		super(message);
	}
}
