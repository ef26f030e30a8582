/*
 * Checked exception holding a text that describes a failed mail send.
 */
package SourceFile;

public class MailException extends Exception {

	public MailException(String message) {
		super(message);
	}

	public MailException() {
		super();
	}

}
