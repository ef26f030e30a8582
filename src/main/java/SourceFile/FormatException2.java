/*
 * Checked exception carrying only a message.
 */
package SourceFile;

public class FormatException2 extends Exception {

	public FormatException2(String string) {
		super(string);
	}

}
