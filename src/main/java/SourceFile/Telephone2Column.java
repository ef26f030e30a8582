/*
 * Editable column, at most 50 wide, for a participant's second telephone number. It reads from and
 * writes to the participant at the given row, with the header taken from the messages.
 */
package SourceFile;

class Telephone2Column extends TableColumn2<String> {
	final ParticipantTableModel2 model;

	Telephone2Column(ParticipantTableModel2 model) {
		this.model = model;
	}

	public String getTelephone2(int row) {
		return model.participantAt(row).getTelephone2();
	}

	/**
	 * The value is passed on as given, without trimming or replacing null, and no save is called
	 * here.
	 */
	protected void setTelephone2(String value, int row) {
		Participant p = model.participantAt(row);
		p.setTelephone2(value);
	}

	@Override
	public String getName3() {
		return Messages.getString("tablemodelparticipant.colname.telephone2");
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	protected int getMaxWidth() {
		return 50;
	}

	@Override
	protected void setValueAt(Object aValue, int rowIndex) {
		setTelephone2((String)aValue, rowIndex);
	}

	@Override
	public String getValue(int rowIndex) {
		return getTelephone2(rowIndex);
	}
}
