/*
 * Action handler for the grading-schema dialog whose only step is clearing the dialog's name field
 * each time it fires.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearSearchListener implements ActionListener {
	final EditGradingSchemasDialog owner;

	ClearSearchListener(final EditGradingSchemasDialog editGradingSchemasDialog) {
		this.owner = editGradingSchemasDialog;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.owner.nameField.clear();
	}
}
