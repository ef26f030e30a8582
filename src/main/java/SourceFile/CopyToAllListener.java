/*
 * Action handler that makes the selected grading schema the default: each schema in the model gets
 * the default flag exactly when it matches the selection, then the model is notified.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyToAllListener implements ActionListener {
	final EditGradingSchemasDialog owner;

	CopyToAllListener(final EditGradingSchemasDialog editGradingSchemasDialog) {
		this.owner = editGradingSchemasDialog;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final GradingSchema selectedSchema = this.owner.getSelectedSchema();

		// Returns early with no selection, or when an open table edit cannot be stopped, so flags
		// are never rewritten over an unfinished edit.
		if ((selectedSchema == null) || !this.owner.gradeTable.stopEditing()) {
			return;
		}

		for (final GradingSchema schema : this.owner.schemaModel.getSchemas()) {
			schema.setDefault(schema.isSameAs(selectedSchema));
		}

		this.owner.schemaModel.notifyChanged();
	}
}
