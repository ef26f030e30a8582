/*
 * Table column showing, for each row of the group table model, the last name of that row's course
 * lecturer, under a localized header.
 */
package SourceFile;

class LastNameColumn2 extends TableColumn2 {
	final GroupTableModel model;

	LastNameColumn2(final GroupTableModel model) {
		super();
		this.model = model;
	}

	@Override
	public String getName3() {
		return Messages.getString("participants.last.name");
	}

	/**
	 * Looks the row's course up through the model on every call, so it follows swapped row lists.
	 */
	public String getLastName(final int rowIndex) {
		return model.getRow(rowIndex).getLecturer().getLastName();
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(final int rowIndex) {
		return getLastName(rowIndex);
	}
}
