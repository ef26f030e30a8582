/*
 * Editable column for one of the participant's numbered free attributes; its header is the label
 * stored in the database for that index.
 */
package SourceFile;

class ExtraFieldColumn extends TableColumn2 {
	/**
	 * Index as given by the model, 1 to 10; the header, read and write all use it.
	 */
	private int idx;
	final ParticipantsTableModel table;

	public ExtraFieldColumn(ParticipantsTableModel table, int idx) {
		super();
		this.table = table;
		this.idx = idx;
	}

	public String getValue24(int row) {
		return table.getRow(row).getFreeAttribute(idx);
	}

	@Override
	public String getName3() {
		return ParticipantForm.getFreeDbParam(idx).readValue(Application.getDatabase());
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void setValue(Object newValue, int row) {
		// The value must be non-null, because toString is called on it.
		table.getRow(row).setFreeAttribute(idx, newValue.toString());
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}
	
	@Override
	public Object getValue(int row) {
		return getValue24(row);
	}

}
