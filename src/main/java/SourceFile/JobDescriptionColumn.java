package SourceFile;

/**
 * Allows displaying and editing a text describing a {@link ServerJob}.
 */
class JobDescriptionColumn extends TableColumnBase {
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
	public String getColumnTitle() {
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
	protected Object getValueAt(DbEntity entity) {
		return getDescription((ServerJob) entity);
	}

	@Override
	protected void setValueAt(Object value, int row) {
		setDescription((String) value, row);
	}
}
