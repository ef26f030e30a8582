/*
 * Subclass of IconButton that only passes its text to the superclass.
 */
package SourceFile;

/**
 * A text button of the forms and panels, drawn like the program's other text buttons.
 */
public class TextButton extends IconButton {

	public TextButton(String text) {
		super(text);
	}
}
