/*
 * Wrapper action that forwards events to a delegate Action only while the dialog's grade table is
 * not editing a cell; during an edit the event is dropped.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

class GuardedAction extends AbstractAction {
	final Action action;
	final EditGradingSchemasDialog owner;

	GuardedAction(final EditGradingSchemasDialog editGradingSchemasDialog, final Action action) {
		this.owner = editGradingSchemasDialog;
		this.action = action;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (this.owner.gradeTable.isCellEditing()) {
			return;
		}
		this.action.actionPerformed(e);
	}
}
