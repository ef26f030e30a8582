/*
 * Wraps the deselect-all button as a form field for the view's toolbar; the owner argument is not
 * stored.
 */
package SourceFile;

import javax.swing.JButton;
import javax.swing.JComponent;

class DeselectAllButtonItem extends FormField {
	final JButton button;

	DeselectAllButtonItem(final GroupAssignmentView owner, final JButton button) {
		this.button = button;
	}

	@Override
	public JComponent getComponent() {
		return button;
	}
}
