/*
 * Table column showing each row's course identifier string, under a localized header.
 */
package SourceFile;

class IdNumberColumn extends TableColumn2 {
	final GroupTableModel model;

	IdNumberColumn(final GroupTableModel model) {
		super();
		this.model = model;
	}

	@Override
	public String getName3() {
		return Messages.getString("participantstable.tc.idnumber");
	}

	/**
	 * Looks the row's course up through the model on every call, so it follows row lists swapped
	 * in by applyColumnWidths.
	 */
	public String getIdNumber(final int rowIndex) {
		return model.getRow(rowIndex).getKvvId();
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(final int rowIndex) {
		return getIdNumber(rowIndex);
	}
}
