/*
 * Table column for one numbered free attribute of each row's course, headed by the configured
 * parameter name for that attribute index.
 */
package SourceFile;

class GroupColumn extends TableColumn2 {
	private int groupIndex;
	final GroupTableModel model;

	public GroupColumn(final GroupTableModel model, int index) {
		super();
		this.model = model;
		this.groupIndex = index;
	}

	public String getGroupValue(final int rowIndex) {
		return model.getRow(rowIndex).getFreeAttribute(groupIndex);
	}

	@Override
	public String getName3() {
		// GroupTableModel builds this column for indices 1 to 10 and keeps only those whose name
		// here is non-empty.
		return ParticipantForm.getFreeDbParamName(groupIndex);
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(final int rowIndex) {
		return getGroupValue(rowIndex);
	}
}
