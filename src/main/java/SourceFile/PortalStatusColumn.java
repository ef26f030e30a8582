/*
 * Table column that shows the portal state of each row's project as text. The empty project and
 * placeholder projects show an empty string. The column has a fixed width of 40 and cannot be
 * resized.
 */
package SourceFile;

public class   PortalStatusColumn extends TableColumn2 {

	final ProjectTableModel model;

	public PortalStatusColumn(ProjectTableModel model) {
		this.model = model;
	}

	public String getPortalStatus(int rowIndex) {
		Evaluation project = model.dialog.getAreaAt(rowIndex);
		// The empty and placeholder checks come first, so getPortalState is only called on real
		// projects.
		return Evaluation.getEmpty().equals(project) || project.isPlaceholder() ? "" : model.dialog.getAreaAt(rowIndex).getPortalState()
				.toString();
	}

	@Override
	public String getName3() {
		return "Portalstatus";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	@Override
	public int getDefaultWidth() {
		return 40;
	}

	@Override
	public Object getValue(int rowIndex) {
		return getPortalStatus(rowIndex);
	}
}
