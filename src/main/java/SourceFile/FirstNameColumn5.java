package SourceFile;

public class FirstNameColumn5
		extends TableColumn2 {
	final KlausResultTableModel model;

	/**
	 * Create a new instance of the first name column.
	 */
	protected FirstNameColumn5(KlausResultTableModel model) {
		super();
		this.model = model;
	}

	@Override
	public String getName3() {
		return Messages.getString("participantstable.tc.first.name"); //$NON-NLS-1$
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public String getCell(int row) {
		return model.getRow(row).getLecturer().getFirstName();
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
	 * Stores the first name and saves the person; null values are ignored.
	 */
	public void setFirstName(String value, int rowIndex) {
		// Null edits are ignored; any other value is saved at once.
		if (value != null) {
			Person p = model.getRow(rowIndex).getLecturer();
			p.setFirstName(value);
			// Saves the person right away; the table keeps no pending changes.
			p.save();
		}
	}

	@Override
	public void setValueAt(Object value, int rowIndex) {
		setFirstName((String) value, rowIndex);
	}

	@Override
	public Object getValue(int rowIndex) {
		return getCell(rowIndex);
	}
}
