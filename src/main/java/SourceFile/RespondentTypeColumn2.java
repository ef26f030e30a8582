/*
 * Text column that names each project's participant type by its hierarchy label, 50 wide by
 * default.
 */
package SourceFile;

class RespondentTypeColumn2 extends TableColumn2<String> {

	final ProjectsTableModel model;

	RespondentTypeColumn2(ProjectsTableModel model) {
		this.model = model;
	}

	public String getRespondentType(int row) {
		ParticipantType type = model.projectAt(row).getParticipantType();
		// A project with no participant type shows "<nicht gesetzt>" instead of failing on null.
		return type != null ? type.getHierarchyLabel() : "<nicht gesetzt>";
	}

	@Override
	public String getName3() {
		return "Befragtenart";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 50;
	}

	@Override
	public String getValue(int rowIndex) {
		return getRespondentType(rowIndex);
	}
}
