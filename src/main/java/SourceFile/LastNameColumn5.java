/*
 * Editable column for the last name of the person behind each participant row; an edit goes
 * through setRowValue to setLastName.
 */
package SourceFile;

class LastNameColumn5 extends TableColumn2 {

	final ParticipantsTableModel table;
	
	LastNameColumn5(ParticipantsTableModel table) {
		super();
		this.table = table;
	}
	
	@Override
	public String getName3() {
		return Messages.getString("participants.last.name");
	}



	public String getValue25(final int row) {
		return table.getRow(row).getLecturer().getLastName();
	}



	@Override
	public boolean isEditable() {
		return true;
	}



	@Override
	protected Class<String> getType() {
		return String.class;
	}

	
	/**
	 * Sets the name on the row's person and saves it at once, so the edit is stored without a
	 * separate save step.
	 */
	public void setLastName(final String lastName, final int row) {
		Person person = table.getRow(row).getLecturer();
		person.setLastName(lastName);
		person.save();
	}

	@Override
	public void setRowValue(Object value, int row) {
		setLastName((String) value, row);
	}

	
	@Override
	public Object getValue(int row) {
		return getValue25(row);
	}
}
