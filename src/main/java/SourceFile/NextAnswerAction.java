/*
 * Action bound to Space that moves the list selection to the next answer and wraps around to the
 * first.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NextAnswerAction extends AbstractAction {
	final AnswerEditor editor;

	NextAnswerAction(AnswerEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		int selectedIndex = editor.answerList.getSelectedIndex();
		AnswerItem value = findNextAnswer(editor.answerList, selectedIndex);
		if (value != null) {
			editor.answerList.setSelectedValue(value, true);
		}
	}

	/**
	 * With three items, index 2 wraps to element 0, and index -1 (no selection) also yields
	 * element 0. An empty list yields null, so the caller leaves the selection unchanged.
	 */
	public AnswerItem findNextAnswer(final FormattedList<AnswerItem, ObservableListModel<AnswerItem>> al,
			final int selectedIndex) {
		int size = al.getModel().getSize();
		if (selectedIndex < size - 1) {
			return al.getModel().getElementAt(selectedIndex + 1);
		} else if (size > 0) {
			return al.getModel().getElementAt(0);
		}
		return null;
	}
}
