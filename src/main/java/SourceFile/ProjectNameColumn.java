/*
 * Read-only text column, 150 wide by default, that shows the name of the project at each row of a
 * ProjectsTableModel.
 */
package SourceFile;

class ProjectNameColumn extends TableColumn2<String> {
	final ProjectsTableModel model;

	ProjectNameColumn(ProjectsTableModel model) {
		this.model = model;
	}

	public String getProjectName(int row) {
		return model.projectAt(row).getName();
	}

	@Override
	public String getName3() {
		return "Name";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 150;
	}

	@Override
	public String getValue(int rowIndex) {
		return getProjectName(rowIndex);
	}
}
