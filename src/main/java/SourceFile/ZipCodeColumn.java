/*
 * Editable zip code column of a participant table, at most 10 wide. It reads from and writes to
 * the participant at the given row, with the header taken from the messages.
 */
package SourceFile;

class ZipCodeColumn extends TableColumn2<String> {
	final ParticipantTableModel2 model;

	ZipCodeColumn(ParticipantTableModel2 model) {
		this.model = model;
	}

	public String getZipCode(int row) {
		return model.participantAt(row).getZipCode();
	}

	/**
	 * The value is passed on as given, without trimming or replacing null, and no save is called
	 * here.
	 */
	protected void setZipCode(String value, int row) {
		Participant p = model.participantAt(row);
		p.setZipCode(value);
	}

	@Override
	public String getName3() {
		return Messages.getString("tablemodelparticipant.colname.zipcode");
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
		return 10;
	}

	@Override
	protected void setValueAt(Object aValue, int rowIndex) {
		setZipCode((String)aValue, rowIndex);
	}

	@Override
	public String getValue(int rowIndex) {
		return getZipCode(rowIndex);
	}
}
