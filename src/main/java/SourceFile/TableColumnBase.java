/*
 * Base for job table columns: it keeps the JobsTableModel and turns a model row into that row's
 * ServerJob through getJob and lookupGen.
 */
package SourceFile;

public abstract class TableColumnBase<T> extends IndexedItemProvider<T, ServerJob> {
	final JobsTableModel model;

	protected TableColumnBase(JobsTableModel model) {
		super();
		this.model = model;
	}

	protected ServerJob getJob(int row) {
		return model.getJob(row);
	}

	@Override
	protected ServerJob lookupGen(int modelRow) {
		return getJob(modelRow);
	}
}
