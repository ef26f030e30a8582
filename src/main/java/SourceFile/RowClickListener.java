/*
 * Toggles a row's checkbox when the mouse is released over the row and moves focus to that
 * checkbox; the checkbox's own item listener then updates the survey item.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;

class RowClickListener extends MouseAdapter {
	final QuestionSelectionDialog2 dialog;
	final JCheckBox checkBox;

	RowClickListener(final QuestionRowPanel outer, final QuestionSelectionDialog2 dialog, final JCheckBox checkBox) {
		super();
		this.dialog = dialog;
		this.checkBox = checkBox;
	}

	@Override
	public void mouseReleased(final MouseEvent event) {
		this.checkBox.setSelected(!this.checkBox.isSelected());
		this.checkBox.requestFocusInWindow();
	}
}
