/*
 * Looks up each row's evaluation through the model's dialog and shows the name of its global
 * evaluation as plain text, or an empty string.
 */
package SourceFile;

/**
 * Column of the project table showing the global evaluation (the period) that an evaluation
 * belongs to.
 */
public class EvaluationColumn extends TableColumn2 {

	final ProjectTableModel model;

	public EvaluationColumn(ProjectTableModel model) {
		this.model = model;
	}

	/**
	 * Empty for the placeholder rows and for an evaluation without a global evaluation.
	 */
	public String getEvaluationName(int rowIndex) {
		Evaluation evaluation = model.dialog.getAreaAt(rowIndex);
		// The empty evaluation is ruled out first, so the placeholder check is never asked of it.
		if (Evaluation.getEmpty().equals(evaluation) || evaluation.isPlaceholder()) {
			return "";
		}
		GlobalEvaluation kind = evaluation.getKind();
		// An evaluation with no global evaluation yields an empty string rather than null.
		return kind == null ? "" : kind.getName16();
	}

	@Override
	public String getName3() {
		return "Evaluation";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 120;
	}

	@Override
	public Object getValue(int rowIndex) {
		return getEvaluationName(rowIndex);
	}
}
