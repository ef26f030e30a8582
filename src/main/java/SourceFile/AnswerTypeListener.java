/*
 * Applies the combo's new type to the answer only for SELECTED events that arrive while the editor
 * reports isUpdating; deselection events are ignored.
 */
package SourceFile;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AnswerTypeListener implements ItemListener {
	final AnswerEditor editor;

	AnswerTypeListener(AnswerEditor editor) {
		this.editor = editor;
	}

	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
		if (itemEvent.getStateChange() == ItemEvent.SELECTED && editor.isUpdating()) {
			editor.applyTypeChange();
		}
	}
}
