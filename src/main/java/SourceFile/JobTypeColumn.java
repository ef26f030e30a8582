package SourceFile;

/**
 * Shows the {@link JobFactory} of a {@link ServerJob}.
 */
class JobTypeColumn extends TableColumnBase<String> {
	JobTypeColumn(JobsTableModel model) {
		super(model);
	}

	/** {@inheritDoc} */
	@Override
	protected String getValueAt(ServerJob task) {
		// The text comes from the job's type, so it is the same for all jobs of one type.
		return task.getType().getDisplayName();
	}

	/** {@inheritDoc} */
	@Override
	public String getColumnTitle() {
		return "Aufgabentyp";
	}

	/** {@inheritDoc} */
	@Override
	protected Class<String> getType() {
		return String.class;
	}
}
