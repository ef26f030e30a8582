/*
 * Runs after every undoable edit of a TextArea's document. It clears the status bar, then
 * sanitizes the text. When maxLength is exceeded, it also removes the overflowing characters just
 * before the caret and shows a max-length tooltip message. Corrections go through setTextInternal
 * with false, so lastText stays unchanged and the edit is still reported on commit.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/******************************************************************************
*                                                                             *
*                              T E X T   F I L T E R   L I S T E N E R        *
*                                                                             *
******************************************************************************/

class TextFilterListener implements UndoableEditListener
{
final Document document;
final TextArea textArea;

TextFilterListener(TextArea owner, Document doc)
	{
	textArea = owner;
	document = doc;
	}

@Override
public void undoableEditHappened(UndoableEditEvent e) {
	MessageBus.dispatch(StatusMessage.NONE);

	String currentText = "";
	try {
		currentText = document.getText(0,document.getLength());
		}
	catch (BadLocationException ble) {
		// ignore
		}

	int caretPos = textArea.getCaretPosition();

	if ((textArea.maxLength > 0) && (document.getLength() > textArea.maxLength))
		{
		int maxSize = textArea.maxLength;
		// The excess is removed from just before the caret. With maxLength 5, text "abcdefg" and
		// the caret at 7, corrPos is 5 and the result is "abcde".
		int corrPos = caretPos - (currentText.length() - maxSize);
		String filteredText = currentText.substring(0,corrPos) + currentText.substring(caretPos);
		filteredText = Stuff.sanitize(filteredText);
		textArea.setTextInternal(filteredText,false);
		textArea.setCaretPosition(corrPos);
		MessageBus.dispatch(new StatusMessage(MessageKind.TOOLTIP,Messages.getString("generictextfield.er.maxlength",textArea.maxLength)));
		}
	else
		{
		String filteredText2 = Stuff.sanitize(currentText);
		if (!filteredText2.equals(currentText))
			{
			// false keeps lastText, so the cleaned edit is still reported on focus loss.
			textArea.setTextInternal(filteredText2,false);
			textArea.setCaretPosition(caretPos);
			}
		}
	}
}
