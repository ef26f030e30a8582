/*
 * Forwards every action event to the given editor's updateDigitOrderEnabled, ignoring the event
 * itself.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutChangeListener implements ActionListener {
	final NumberQuestionEditor2 editor;

	LayoutChangeListener(NumberQuestionEditor2 numberQuestionEditor) {
		editor = numberQuestionEditor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.updateDigitOrderEnabled();
	}
}
