/*
 * Handles each edit of a TextField2 document: clears the status message, cuts input beyond
 * maxLength just before the caret, normalizes the text, and for delayed fields schedules or fires
 * the change notification.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.Timer;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

class TextFieldUndoListener implements UndoableEditListener {

	final Document document;
	final TextField2 textField;

	TextFieldUndoListener(TextField2 textField, Document document) {
		this.textField = textField;
		this.document = document;
	}

	@Override
	public void undoableEditHappened(UndoableEditEvent e) {
		// Skips edits made by setTextInternal itself, which would otherwise be processed again.
		if (!textField.listening)
			return;

		MessageBus.dispatch(StatusMessage.NONE);

		String text;
		try {
			text = document.getText(0, document.getLength());
		} catch (BadLocationException ex) {
			text = "";
		}

		int caret = textField.getCaretPosition();

		if (textField.maxLength > 0 && document.getLength() > textField.maxLength) {
			// Removes the surplus just before the caret: "abcde" with "XY" pasted at 2 gives
			// "abXYcde", caret 4, so newCaret = 4 - (7 - 5) = 2 and the text returns to "abcde".
			int newCaret = caret - (text.length() - textField.maxLength);

			String newText = Stuff.normalize(text.substring(0, newCaret) + text.substring(caret));
			// false keeps lastValue, so a later notifyIfChanged still compares against the old
			// baseline.
			textField.setTextInternal(newText, false);
			textField.setCaretPosition(newCaret);

			MessageBus.dispatch(new StatusMessage(MessageKind.TOOLTIP, Messages.getString("generictextfield.er.maxlength", new Object[]{Integer.valueOf(textField.maxLength)})));
		}
		else {
			String newText = Stuff.normalize(text);
			if (!newText.equals(text)) {
				// setText also moves lastValue to the normalized text and the caret to 0, so the
				// caret is put back afterwards.
				textField.setText(newText);
				textField.setCaretPosition(caret);
			}
		}

		if (textField.delayed) {
			// Restarting the timer fires only after a pause: with delay 500 and keystrokes at 0,
			// 200 and 400 ms one change fires at 900 ms; without a timer listener the change fires
			// at once.
			if (textField.delayedListener != null) {
				if (textField.timer != null) {
					textField.timer.restart();
				}
				else {
					textField.timer = new Timer(textField.delay, textField.delayedListener);
					textField.timer.setRepeats(false);
					textField.timer.start();
				}
			}
			else {
				textField.fireChange();
			}
		}
	}
}
