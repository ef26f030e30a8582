/*
 * Forwards a click on the automatic-position toolbar button to the editor, which calls onChange on
 * each registered AnswerEditorListener.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdjustAnswerAction implements ActionListener {
	final AnswerEditor editor;

	AdjustAnswerAction(AnswerEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		editor.fireEditorChanged();
	}
}
