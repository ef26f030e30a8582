/*
 * Editable column for the first name of the person behind each participant row; an edit goes
 * through setRowValue to setFirstName.
 */
package SourceFile;

class FirstNameColumn4 extends TableColumn2 {

	final ParticipantsTableModel table;
	
	FirstNameColumn4(ParticipantsTableModel table) {
		super();
		this.table = table;
	}
	
	@Override
	public String getName3() {
		return Messages.getString("participantstable.tc.first.name");
	}

	public String getValue23(final int row) {
		return table.getRow(row).getLecturer().getFirstName();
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
	public void setFirstName(final String firstName, final int row) {
		Person person = table.getRow(row).getLecturer();
		person.setFirstName(firstName);
		person.save();
	}

	@Override
	public void setRowValue(Object value, int row) {
		setFirstName((String) value, row);
	}
	
	@Override
	public Object getValue(int row) {
		return getValue23(row);
	}
}
