package SourceFile;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * A table model for a list of {@link ServerJob}s.
 */
class JobsTableModel extends AbstractDataTableModel {
	/**
	 * One renderer instance is shared by every model, so a tooltip set on it applies wherever it
	 * is used.
	 */
	static final FormattingCellRenderer grayStyle = new FormattingCellRenderer(Color.GRAY, Font.ITALIC, true);
	private final List<ServerJob> jobs = new ArrayList<ServerJob>();
	private TableColumn2<?>[] columns;

	/**
	 * Sets the list of jobs to display.
	 *
	 * @param jobs A list of jobs.
	 */
	void setJobs(List<ServerJob> jobs) {
		// Copies into the model's own list, so later changes to the caller's list do not affect
		// the rows shown.
		this.jobs.clear();
		this.jobs.addAll(jobs);
	}

	/** {@inheritDoc} */
	@Override
	public TableColumn2<?>[] getColumns() {
		// The columns are built once and cached; their order here is the display order.
		if (columns == null) {
			List<TableColumn2<?>> ret = new ArrayList<TableColumn2<?>>();
			ret.add(new JobTypeColumn(this));
			ret.add(new JobDescriptionColumn(this));
			ret.add(new LastRunColumn(this));
			ret.add(new NextRunColumn(this));
			ret.add(new RepeatColumn(this));
			ret.add(new StatusColumn(this));
			columns = ret.toArray(new TableColumn2<?>[ret.size()]);
		}
		return columns;
	}

	/** {@inheritDoc} */
	@Override
	protected String getConfigName() {
		return "JobsTableModel";
	}

	public ServerJob getJob(int row) {
		return jobs.get(row);
	}

	/** {@inheritDoc} */
	@Override
	public int getRowCount() {
		return jobs.size();
	}

	/** {@inheritDoc} */
	@Override
	public Object getRowObject(int vi) {
		return getJob(vi);
	}
}
