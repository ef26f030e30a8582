/*
 * Table column showing the label of a job's current state.
 */
package SourceFile;

/** Shows status of {@link ServerJob}s*/
class StatusColumn extends TableColumnBase<String> {
	StatusColumn(JobsTableModel model) {
		super(model);
	}

	/** {@inheritDoc} */
	@Override
	protected String convert(ServerJob task) {
		// The text is the state's label, the same one SetJobStatusAction uses in its messages.
		return task.getState().getLabel();
	}

	/** {@inheritDoc} */
	@Override
	public String getName3() {
		return "Status";
	}

	/** {@inheritDoc} */
	@Override
	protected Class<String> getType() {
		return String.class;
	}
}
