/*
 * Table column that shows the survey type label of each row's project. The empty project and
 * placeholder projects show an empty string. The column has a fixed width of 80 and cannot be
 * resized.
 */
package SourceFile;

public class   SurveyModeColumn extends TableColumn2 {

	final ProjectTableModel model;

	public SurveyModeColumn(ProjectTableModel model) {
		this.model = model;
	}

	public String getSurveyMode(int rowIndex) {
		Evaluation project = model.dialog.getAreaAt(rowIndex);
		// The empty and placeholder checks come first, so getSurveyType is only called on real
		// projects.
		return Evaluation.getEmpty().equals(project) || project.isPlaceholder() ? "" : project.getSurveyType()
				.getLabel();
	}

	@Override
	public String getName3() {
		return "Modus der Befragung";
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
		return 80;
	}

	@Override
	public Object getValue(int rowIndex) {
		return getSurveyMode(rowIndex);
	}
}
