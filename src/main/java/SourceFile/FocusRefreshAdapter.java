/*
 * Focus listener that asks the dialog's grade table to stop editing whenever its component gains
 * focus, ignoring whether that succeeds.
 */
package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusRefreshAdapter extends FocusAdapter {
	final EditGradingSchemasDialog owner;

	FocusRefreshAdapter(final EditGradingSchemasDialog editGradingSchemasDialog) {
		this.owner = editGradingSchemasDialog;
	}

	@Override
	public void focusGained(final FocusEvent e) {
		this.owner.gradeTable.stopEditing();
	}
}
