package SourceFile;

/**
 * Allows displaying and editing a text describing a {@link ServerJob}.
 */
class JobDescriptionColumn extends TableColumnBase<String> {
	private boolean editable = true;
	final JobsTableModel tableModel;

	JobDescriptionColumn(JobsTableModel model) {
		super(model);
		this.tableModel = model;
	}

	/**
	 * @param task
	 * @return The description of the given task.
	 */
	protected String getDescription(ServerJob task) {
		return task.getNote();
	}

	/** {@inheritDoc} */
	@Override
	public String getName3() {
		return "Beschreibung";
	}

	/** {@inheritDoc} */
	@Override
	protected Class<String> getType() {
		return String.class;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Lets a subclass model show the description as read-only.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Stores a new description for the job in the given row.
	 */
	protected void setDescription(String value, int row) {
		// The row is a model row index. The note is saved right away, one save per edit.
		ServerJob job = tableModel.getJob(row);
		job.setNote(value);
		job.saveChanges();
	}

	@Override
	protected String convert(ServerJob entity) {
		return getDescription(entity);
	}

	@Override
	protected void setValueAt(Object value, int row) {
		setDescription((String) value, row);
	}
}
