/*
 * Table column showing, for each row of the group table model, the first name of that row's course
 * lecturer, under a localized header.
 */
package SourceFile;

class FirstNameColumn2 extends TableColumn2 {
	final GroupTableModel model;

	FirstNameColumn2(final GroupTableModel model) {
		super();
		this.model = model;
	}

	@Override
	public String getName3() {
		return Messages.getString("participantstable.tc.first.name");
	}

	/**
	 * Looks the row's course up through the model on every call, so it follows row lists swapped
	 * in by applyColumnWidths.
	 */
	public String getFirstName(final int rowIndex) {
		return model.getRow(rowIndex).getLecturer().getFirstName();
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(final int rowIndex) {
		return getFirstName(rowIndex);
	}
}
