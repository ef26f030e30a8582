/*
 * Reports a text field's change when it loses focus, by comparing its text with the last known
 * value through notifyIfChanged.
 */
package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TextFieldFocusListener extends FocusAdapter {

	final TextField2 textField;

	TextFieldFocusListener(TextField2 textField) {
		this.textField = textField;
	}

	@Override
	public void focusLost(FocusEvent evt) {
		textField.notifyIfChanged();
	}
}
