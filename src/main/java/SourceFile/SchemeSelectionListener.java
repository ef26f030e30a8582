/*
 * Selection listener for the schema list: while the dialog's updating flag is set, it saves the
 * current schema, then shows the newly selected one or moves the selection off an empty selection
 * or a separator.
 */
package SourceFile;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SchemeSelectionListener implements ListSelectionListener {
	final EditGradingSchemasDialog owner;
	SchemeSelectionListener(
			final EditGradingSchemasDialog editGradingSchemasDialog) {
		this.owner = editGradingSchemasDialog;
	}

	@Override
	public void valueChanged(final ListSelectionEvent e) {
		if (!this.owner.updating) {
			return;
		}

		GradingSchema selectedSchema = this.owner.getSelectedSchema();

		this.owner.saveCurrentSchema();

		if (selectedSchema == null) {
			this.owner.schemaList.setSelectedIndex(0);

		} else {
			int newIndex = this.owner.schemaList.getSelectedIndex();

			if (selectedSchema == GradingSchema.SEPARATOR) {
				// step over the separator in the direction of movement
				if (this.owner.lastIndex > newIndex) {
					newIndex--;
				} else {
					newIndex++;
				}

				this.owner.schemaList.setSelectedIndex(newIndex);
			} else {
				// lastIndex records only real schemas, so it decides the step direction when a
				// separator is hit; for example, moving from 4 to 3 onto a separator selects 2.
				this.owner.lastIndex = newIndex;
				this.owner.showSchema(selectedSchema);
			}
		}
	}
}
