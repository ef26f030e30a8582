/*
 * Editable column showing the last name of each row's lecturer. An edit writes the new name into
 * that Person and saves it at once; a null edit leaves the person untouched.
 */
package SourceFile;

public class LastNameColumn6
		extends TableColumn2 {

	final KlausResultTableModel model;

	protected LastNameColumn6(KlausResultTableModel model) {
		super();
		this.model = model;
	}

	@Override
	public String getName3() {
		return Messages.getString("participants.last.name"); //$NON-NLS-1$
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public String getCell(int row) {
		return model.getRow(row).getLecturer().getLastName();
	}

	/**
	 * Ziel: wir sind editierbar
	 * 
	 * @return true
	 */
	@Override
	public boolean isEditable() {
		return true;
	}

	/**
	 * Stores the last name and saves the person; null values are ignored.
	 */
	public void setLastName(String value, int rowIndex) {
		if (value != null) {
			Person p = model.getRow(rowIndex).getLecturer();
			p.setLastName(value);
			p.save();
		}
	}

	@Override
	public void setValue(Object value, int rowIndex) {
		// The cast accepts a String or null; any other value type throws ClassCastException.
		setLastName((String) value, rowIndex);
	}

	@Override
	public Object getValue(int rowIndex) {
		return getCell(rowIndex);
	}
}
