/*
 * Editable column for the alias code of the person behind each participant row; edits reach
 * setAlias through setRowValue and are saved at once.
 */
package SourceFile;

class AliasColumn3 extends TableColumn2 {

	final ParticipantsTableModel table;
	
	AliasColumn3(ParticipantsTableModel table) {
		super();
		this.table = table;
	}
	
	@Override
	public String getName3() {
		return Messages.getString("participantstable.tc.alias");
	}

	public String getValue18(final int row) {
		return table.getRow(row).getLecturer().getCode();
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
	 * Writes the code onto the row's person and saves it straight away, so each edit is stored
	 * without a separate save step. The cast in setRowValue expects the editor to pass a String.
	 */
	public void setAlias(final String alias, final int row) {
		Person person = table.getRow(row).getLecturer();
		person.setCode(alias);
		person.save();
	}

	@Override
	public void setRowValue(Object value, int row) {
		setAlias((String) value, row);
	}
	
	@Override
	public Object getValue(int row) {
		return getValue18(row);
	}
}
