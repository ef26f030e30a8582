/*
 * Editable column for the participant's id number, which is stored as the KvvId. Edits are trimmed
 * before they are stored, and the tooltip is built from the trimmed entry.
 */
package SourceFile;

class IdNumberColumn4 extends TableColumn2 {

	final ParticipantsTableModel table;
	
	IdNumberColumn4(ParticipantsTableModel table) {
		super();
		this.table = table;
	}
	
	@Override
	public String getName3() {
		return Messages.getString("participantstable.tc.idnumber");
	}

	public String getValue27(final int row) {
		return table.getRow(row).getKvvId();
	}



	@Override
	public boolean isEditable() {
		return true;
	}



	@Override
	protected Class<String> getType() {
		return String.class;
	}

	
	public void setIdNumber(String idNum, final int row) {
		// Null becomes empty so that trim cannot fail; for example, "  12345 " is stored as
		// "12345" and null as "".
		if (idNum == null) {
			idNum = "";
		}
		table.getRow(row).setKvvId(idNum.trim());
	}

	/**
	 * Null gives no tooltip; otherwise the trimmed text is handed to
	 * KlausApplication.showOverlayMessage and its result is returned unchanged.
	 */
	protected String normalizeIdNumber(int row, final String idNum) {
		if (idNum == null) {
			return null;
		}
		
		return KlausApplication.showOverlayMessage(idNum.trim());
	}


	/**
	 * The tooltip shows what is wrong with the entered id, or null when it is valid or empty.
	 */
	@Override
	protected String getTooltip(final int row, final Object value) {
		return normalizeIdNumber(row, (String) value);
	}


	@Override
	public void setRowValue(Object value, int row) {
		setIdNumber((String) value, row);
	}
	
	@Override
	public Object getValue(int row) {
		return getValue27(row);
	}
}
