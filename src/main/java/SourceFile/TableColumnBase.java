package SourceFile;

public abstract class TableColumnBase<T> extends IndexedItemProvider {
	final JobsTableModel model;

	protected TableColumnBase(JobsTableModel model) {
		super();
		this.model = model;
	}

	protected ServerJob getJob(int row) {
		return model.getJob(row);
	}

	/**
	 * Model rows map straight to the job list, so an index past the end fails in getJob.
	 */
	@Override
	protected DbEntity lookupEntity(int modelRow) {
		return getJob(modelRow);
	}
}
