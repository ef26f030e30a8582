/*
 * A JButton subclass that only passes its text to JButton and adds no behaviour of its own.
 */
package SourceFile;

import javax.swing.JButton;

/**
 * The text button of the program's forms and dialogs, drawn as the look and feel draws buttons.
 */
public class StyledButton extends JButton {

	public StyledButton(String text) {
		super(text);
	}
}
