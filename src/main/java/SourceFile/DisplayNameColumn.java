/*
 * Editable display-name column of a PortalAccountTableModel. Edits are trimmed and written
 * straight to the account at the row, and null is stored as the empty string.
 */
package SourceFile;

class DisplayNameColumn extends TableColumn2<String> {
	final PortalAccountTableModel model;

	DisplayNameColumn(PortalAccountTableModel model) {
		this.model = model;
	}

	public String getDisplayName(int row) {
		return model.accountAt(row).getDisplayNameValue();
	}

	@Override
	public String getName3() {
		return "Anzeigename";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	public void setDisplayName(String value, int row) {
		model.accountAt(row).setDisplayName(value == null ? "" : value.trim());
	}

	/**
	 * The maximum and default width are both 100, so the column starts at its widest allowed
	 * setting.
	 */
	@Override
	public int getMaxWidth() {
		return 100;
	}

	@Override
	public int getDefaultWidth() {
		return 100;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex) {
		setDisplayName((String)aValue, rowIndex);
	}

	@Override
	public String getValue(int rowIndex) {
		return getDisplayName(rowIndex);
	}
}
