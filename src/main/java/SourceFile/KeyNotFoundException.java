/*
 * Checked exception whose message is the key passed to its constructor.
 */
package SourceFile;

public class KeyNotFoundException extends Exception {
	public KeyNotFoundException(String key) {
		super(key);
	}
}
