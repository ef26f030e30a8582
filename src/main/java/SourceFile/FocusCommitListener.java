/*
 * Commits a NumericTextField's value whenever it loses focus, so its change listener hears about
 * edits; gaining focus does nothing.
 */
package SourceFile;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusCommitListener implements FocusListener {

	final NumericTextField textField;

	FocusCommitListener(NumericTextField textField) {
		this.textField = textField;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// intentionally nothing
	}

	@Override
	public void focusLost(FocusEvent e) {
		textField.commitChange();
	}
}
