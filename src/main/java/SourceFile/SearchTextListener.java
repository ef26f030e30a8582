/*
 * Value listener on the dialog's name field that renames the current schema, for text the dialog
 * accepts as a name, and repaints the list so the new name shows.
 */
package SourceFile;

class SearchTextListener implements ValueChangeListener {
	final EditGradingSchemasDialog owner;

	SearchTextListener(final EditGradingSchemasDialog editGradingSchemasDialog) {
		this.owner = editGradingSchemasDialog;
	}

	@Override
	public void valueChanged() {
		final String text = this.owner.nameField.getText();

		if (!this.owner.isNameValid(text)) {
			return;
		}

		if (this.owner.currentSchema != null) {
			this.owner.currentSchema.setName(text);

			this.owner.schemaList.revalidate();
			this.owner.schemaList.repaint();
		}
	}
}
