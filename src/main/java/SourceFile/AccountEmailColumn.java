/*
 * Shows and edits the e-mail address of a PortalAccountTableModel row. Reads and writes go
 * straight to the account at that row, and input is stored trimmed. Validation accepts blank input
 * and rejects a non-blank address that Stuff.isValidEmail refuses.
 */
package SourceFile;

import de.talvano.common.Stuff;

class AccountEmailColumn extends TableColumn2<String> {
	final PortalAccountTableModel model;

	AccountEmailColumn(PortalAccountTableModel model) {
		this.model = model;
	}

	public String getEmail(int row) {
		return model.accountAt(row).getEmail();
	}

	@Override
	public String getName3() {
		return "E-Mail-Adresse";
	}

	/**
	 * A null value is stored as the empty string, so clearing the cell never leaves null on the
	 * account.
	 */
	public void setEmail(String value, int row) {
		model.accountAt(row).setEmail(value == null ? "" : value.trim());
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 100;
	}

	@Override
	public int getMaxWidth() {
		return 150;
	}

	/**
	 * Returns null when the value passes and a message when it fails. Blank input passes, and the
	 * check runs on the trimmed text, so surrounding spaces do not change the result.
	 */
	public String validateEmail(int row, String value) {
		if (Stuff.isEmpty(value, true)) {
			return null;
		}
		if (!Stuff.isValidEmail(value.trim())) {
			return "E-Mail-Adresse ist ungültig";
		}
		return null;
	}

	@Override
	public String validate(int rowIndex, Object value) {
		return validateEmail(rowIndex, (String)value);
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex) {
		setEmail((String)aValue, rowIndex);
	}

	@Override
	public String getValue(int rowIndex) {
		return getEmail(rowIndex);
	}
}
