/*
 * Moves the caret of an UpperCaseTextField back to the start each time the field gains focus.
 */
package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusCaretResetListener extends FocusAdapter {
	final UpperCaseTextField textField;

	FocusCaretResetListener(UpperCaseTextField textField) {
		super();
		this.textField = textField;
	}

	@Override
	public void focusGained(FocusEvent e) {
		textField.setCaretPosition(0);
	}
}
