/*
 * Table column showing, for each row of the group table model, the code of that row's course
 * lecturer as a string, under a localized header.
 */
package SourceFile;

class AliasColumn extends TableColumn2 {
	final GroupTableModel model;

	AliasColumn(final GroupTableModel model) {
		super();
		this.model = model;
	}

	@Override
	public String getName3() {
		return Messages.getString("participantstable.tc.alias");
	}

	/**
	 * Looks the row's course up through the model on every call, so it follows row lists swapped
	 * in by applyColumnWidths.
	 */
	public String getAlias(final int rowIndex) {
		return model.getRow(rowIndex).getLecturer().getCode();
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(final int rowIndex) {
		return getAlias(rowIndex);
	}
}
