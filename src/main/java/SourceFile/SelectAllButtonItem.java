package SourceFile;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Wraps a button of the view's toolbar (select all, the import) as a form field; the owner
 * argument is not stored.
 */
class SelectAllButtonItem extends FormField {
	final JButton button;

	SelectAllButtonItem(final GroupAssignmentView owner, final JButton button) {
		this.button = button;
	}

	@Override
	public JComponent getComponent() {
		return button;
	}
}
