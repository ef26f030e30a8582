/*
 * Table column showing the name of a job's evaluation. The cell is empty for jobs without an id
 * and for the default evaluation.
 */
package SourceFile;

/**
 * Shows a job's {@link Evaluation}
 */
class JobProjectColumn extends TableColumnBase<String> {
	JobProjectColumn(SystemJobsTableModel model) {
		super(model);
	}

	@Override
	protected String convert(ServerJob task) {
		if (task.getId() == null) {
			return ""; //$NON-NLS-1$
		}
		Evaluation evaluation = task.getEvaluation();
		// Both the evaluation's own default flag and equality with Evaluation.getDefault() count
		// as the default.
		if (evaluation.isDefault() || Evaluation.getDefault().equals(evaluation)) {
			return ""; //$NON-NLS-1$
		}
		return evaluation.getName();
	}

	@Override
	public String getName3() {
		return Evaluation.getProjectLabel();
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}
}
