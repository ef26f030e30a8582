/*
 * Action handler for the grading-schema dialog that appends a copy of the selected schema to the
 * list model and selects that copy.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddSchemeListener implements ActionListener {
	final EditGradingSchemasDialog owner;

	AddSchemeListener(final EditGradingSchemasDialog editGradingSchemasDialog) {
		this.owner = editGradingSchemasDialog;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final GradingSchema selectedSchema = this.owner.getSelectedSchema();

		if (selectedSchema == null) {
			return;
		}

		// A separator is added ahead of the copy only when element 0 is not custom; otherwise the
		// copy is added alone.
		if (!this.owner.schemaModel.getElementAt(0).isCustom()) {
			this.owner.schemaModel.addSchema(GradingSchema.SEPARATOR, true);
		}

		final GradingSchema newSchema = selectedSchema.copy();

		this.owner.schemaModel.addSchema(newSchema, true);

		this.owner.schemaList.setSelectedIndex(this.owner.schemaModel
				.indexOfSchema(newSchema));
	}
}
