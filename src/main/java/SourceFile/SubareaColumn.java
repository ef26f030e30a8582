/*
 * Table column showing the area name of a job's evaluation, with an empty cell for jobs without an
 * id.
 */
package SourceFile;

/**
 * Shows a {@link ServerJob}'s area name.
 */
class SubareaColumn extends TableColumnBase<String> {
	SubareaColumn(SystemJobsTableModel model) {
		super(model);
	}

	@Override
	protected String convert(ServerJob task) {
		// Rows with no id are not looked up at all.
		if (task.getId() == null) {
			return ""; //$NON-NLS-1$
		}
		Evaluation eval = task.getEvaluation();
		return eval.getArea().getName();
	}

	@Override
	public String getName3() {
		return "Teilbereich";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}
}
