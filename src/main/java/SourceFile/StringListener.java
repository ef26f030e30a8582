/*
 * Callback for one text value; the default method forwards every change to setFileName, so
 * implementers need write only that method.
 */
package SourceFile;

/**
 * Receives the text that a wizard step asks for, e.g. the file name pattern.
 */
public interface StringListener {

	void setFileName(String s);

	/**
	 * Same as {@link #setFileName(String)}, under the name the file name step uses.
	 */
	default void onStringChanged(String s) {
		setFileName(s);
	}
}
