package SourceFile;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/******************************************************************************
*                                                                             *
*                           T E X T   A R E A   F O C U S   L I S T E N E R   *
*                                                                             *
******************************************************************************/

class TextAreaFocusListener implements FocusListener
{
final TextArea textArea;

TextAreaFocusListener(TextArea owner)
	{
	// Commits only on focus loss, so the listener sees one change per edit, not one per keystroke.
	textArea = owner;
	}

@Override
public void focusGained(FocusEvent e) {
	}

@Override
public void focusLost(FocusEvent e) { textArea.commitText(); }
}
