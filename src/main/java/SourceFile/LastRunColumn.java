package SourceFile;

/**
 * Displays the last time a {@link ServerJob} was executed.
 */
class LastRunColumn extends TableColumnBase<EpochMillisValue> {
	LastRunColumn(JobsTableModel model) {
		super(model);
	}

	/** {@inheritDoc} */
	@Override
	protected EpochMillisValue convert(ServerJob task) {
		// The value is wrapped even when no last run exists; how that shows is left to
		// EpochMillisValue.
		return new EpochMillisValue(task.getLastCollect());
	}

	/** {@inheritDoc} */
	@Override
	public String getName3() {
		return "Zuletzt ausgeführt";
	}

	/** {@inheritDoc} */
	@Override
	protected Class<EpochMillisValue> getType() {
		return EpochMillisValue.class;
	}
}
