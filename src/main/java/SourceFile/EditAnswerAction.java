/*
 * Passes the editor's editAction to ActionRunner.enqueueAction when the edit button is clicked;
 * createHeightModel queues the same task.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditAnswerAction implements ActionListener {
	final AnswerEditor editor;

	EditAnswerAction(AnswerEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		ActionRunner.enqueueAction(editor.editAction);
	}
}
