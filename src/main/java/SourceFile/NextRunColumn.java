/*
 * Table column showing a job's next run time. For jobs in the problematic state it uses a grey
 * italic renderer with a tooltip stating that such jobs are not run.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

/**
 * Shows the next execution of a {@link ServerJob}.
 */
class NextRunColumn extends TableColumnBase<EpochMillisValue> {
	final JobsTableModel tableModel;

	NextRunColumn(JobsTableModel model) {
		super(model);
		this.tableModel = model;
	}

	/** {@inheritDoc} */
	@Override
	protected EpochMillisValue convert(ServerJob task) {
		return new EpochMillisValue(task.getNextCollect());
	}

	/** {@inheritDoc} */
	@Override
	public TableCellRenderer getRenderer(int modelRow) {
		ServerJob job = tableModel.getJob(modelRow);
		// The tooltip is set on the static renderer shared through JobsTableModel each time a
		// problematic row is rendered, and any other row falls back to the default renderer.
		if (job.getState().equals(ServerJobState.PROBLEMATIC)) {
			JobsTableModel.grayStyle.setTooltip("Im Status \"Problematisch\" wird die Aufgabe nicht ausgeführt!");
			return JobsTableModel.grayStyle;
		}
		return super.getRenderer(modelRow);
	}

	/** {@inheritDoc} */
	@Override
	public String getName3() {
		return "Nächste Ausführung";
	}

	/** {@inheritDoc} */
	@Override
	protected Class<EpochMillisValue> getType() {
		return EpochMillisValue.class;
	}
}
