/*
 * Calls createWidthModel on every selection event, including adjusting ones, so the type combo
 * follows the selected answer.
 */
package SourceFile;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AnswerRefreshListener implements ListSelectionListener {
	final AnswerEditor editor;

	AnswerRefreshListener(AnswerEditor editor) {
		this.editor = editor;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		editor.createWidthModel();
	}
}
