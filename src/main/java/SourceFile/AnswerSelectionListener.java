/*
 * On every selection event, re-selects the current value, scrolling it into view, and then
 * refreshes control enablement through updateControls.
 */
package SourceFile;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AnswerSelectionListener implements ListSelectionListener {
	final AnswerEditor editor;

	AnswerSelectionListener(AnswerEditor editor) {
		this.editor = editor;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		AnswerItem value = editor.answerList.getSelectedValue();
		editor.setSelectedAnswer(value);
		editor.updateControls();
	}
}
