/*
 * Swing action that deletes the selected text of one text component. It counts as enabled only
 * while that component is editable, enabled and has a selection.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

class DeleteAction2 extends AbstractAction {

	JTextComponent field;

	public DeleteAction2(JTextComponent field) {
		super(Messages.getString("generic.delete"));
		this.field = field;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		// Replacing the selection with null removes the selected text and inserts nothing.
		field.replaceSelection(null);
	}

	@Override
	public boolean isEnabled() {
		return field.isEditable() && field.isEnabled() && field.getSelectedText() != null;
	}
}
