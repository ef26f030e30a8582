/*
 * Action handler that removes the selected custom schema from the dialog's model, asking for
 * confirmation first when it matches the application's active schema.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteSchemeListener implements ActionListener {
	final EditGradingSchemasDialog owner;

	DeleteSchemeListener(final EditGradingSchemasDialog editGradingSchemasDialog) {
		this.owner = editGradingSchemasDialog;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final GradingSchema selectedSchema = this.owner.getSelectedSchema();

		// Built-in schemas, an empty selection and a table edit that cannot be stopped all abort
		// the delete.
		if ((selectedSchema == null) || !selectedSchema.isCustom()
				|| !this.owner.gradeTable.stopEditing()) {
			return;
		}

		// ask before deleting the schema currently in use
		if (selectedSchema.isSameAs(KlausApplication.getGradingSchema())) {
			if (!GuiFactory
					.confirm(
							Messages
									.getString("editgradingschemas.qu.deletecurrentschema.title"),
							Messages
									.getString("editgradingschemas.qu.deletecurrentschema.text"))) {
				return;
			}
		}

		final GradingSchema nextItem = this.owner.schemaModel.removeSchema(
				selectedSchema, true);

		// A non-null return also drops a leading separator, and the returned item, not the
		// selected one, is recorded in deletedSchemas.
		if (nextItem != null) {
			if (this.owner.schemaModel.getElementAt(0) == GradingSchema.SEPARATOR) {
				this.owner.schemaModel.removeAt(0, true);
			}
			this.owner.deletedSchemas.add(nextItem);
		}
	}
}
