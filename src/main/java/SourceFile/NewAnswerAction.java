/*
 * Passes the editor's newAction to ActionRunner.enqueueAction when the new-answer toolbar button
 * is clicked.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewAnswerAction implements ActionListener {
	final AnswerEditor editor;

	NewAnswerAction(AnswerEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		ActionRunner.enqueueAction(editor.newAction);
	}
}
