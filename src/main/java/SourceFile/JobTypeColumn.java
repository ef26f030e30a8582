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
	protected String convert(ServerJob task) {
		// The text comes from the job's type, so it is the same for all jobs of one type.
		return task.getType().getName();
	}

	/** {@inheritDoc} */
	@Override
	public String getName3() {
		return "Aufgabentyp";
	}

	/** {@inheritDoc} */
	@Override
	protected Class<String> getType() {
		return String.class;
	}
}
