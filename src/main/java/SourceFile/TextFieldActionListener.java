/*
 * Timer callback for delayed text fields: when the one-shot timer expires it reports the change
 * through fireChange.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TextFieldActionListener implements ActionListener {

	final TextField2 textField;

	TextFieldActionListener(TextField2 textField) {
		this.textField = textField;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		textField.fireChange();
	}
}
