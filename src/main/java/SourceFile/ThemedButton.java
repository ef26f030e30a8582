/*
 * Passes its text to IconButton unchanged and adds no behaviour of its own.
 */
package SourceFile;

/**
 * A text button of the dialogs, such as the back, next, finish and cancel buttons of a wizard.
 */
public class ThemedButton extends IconButton {

	public ThemedButton(String text) {
		super(text);
	}
}
