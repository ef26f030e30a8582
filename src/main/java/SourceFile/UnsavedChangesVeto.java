/*
 * Veto source that objects only while the dialog is updating and its grade table refuses to stop
 * editing.
 */
package SourceFile;

class UnsavedChangesVeto implements VetoListener {
	final EditGradingSchemasDialog owner;

	UnsavedChangesVeto(final EditGradingSchemasDialog editGradingSchemasDialog) {
		this.owner = editGradingSchemasDialog;
	}

	@Override
	public boolean hasVeto() {
		return this.owner.updating && !this.owner.gradeTable.stopEditing();
	}
}
