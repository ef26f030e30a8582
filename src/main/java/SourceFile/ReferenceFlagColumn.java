/*
 * Editable checkbox column that reads and writes the dialog's referee flag map for each row's
 * course; nothing is saved until the dialog submits.
 */
package SourceFile;

class ReferenceFlagColumn extends TableColumn2 {
	final GroupTableModel model;

	ReferenceFlagColumn(final GroupTableModel model) {
		super();
		this.model = model;
	}

	public Boolean getFlag(final int rowIndex) {
		Boolean check = model.dialog.refereeFlags.get(model.getRow(rowIndex));
		// A course with no entry in the map shows as false.
		return check != null && check;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	public void setFlag(final Boolean value, final int rowIndex) {
		Course p = model.getRow(rowIndex);
		// Edits replace the map entry for that course object and are written to the course only on
		// submit.
		model.dialog.refereeFlags.put(p, value);
	}

	@Override
	public String getName3() {
		return "Gleitklausel-Referenz";
	}

	@Override
	protected Class<Boolean> getType() {
		return Boolean.class;
	}

	@Override
	public void setValueAt(final Object value, final int rowIndex) {
		setFlag((Boolean) value, rowIndex);
	}

	@Override
	public Object getValue(final int rowIndex) {
		return getFlag(rowIndex);
	}
}
