/*
 * Panel listing every scheduled job in the system. Jobs come unfiltered from
 * ServerJob.findScheduled, no job types are offered, and getExtraActions returns null. A single
 * SystemJobsTableModel is created lazily and returned from both updateCorner and onLeave, so both
 * work on the same model instance.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Displays {@link ServerJob}s throughout the system.
 */
public class SystemJobsPanel extends RecurringJobsPanel {
	/**
	 * Created on first use by createFilterAction and reused afterwards.
	 */
	private SystemJobsTableModel filterAction;

	@Override
	public String getFinishError() {
		return "Systemweit geplant";
	}

	@Override
	public String getIconName() {
		return "system_wide";
	}

	public SystemJobsPanel() {
	}

	@Override
	public String getAction() {
		return "Systemweit geplante Aufgaben";
	}

	@NotNull
	@Override
	protected List<Class<? extends JobFactory>> getJobTypes() {
		return List.of();
	}

	@NotNull
	@Override
	protected List<ServerJob> createSubViewPanel() {
		return ServerJob.findScheduled();
	}

	/** {@inheritDoc} */
	@Override
	protected void filterJobs(List<ServerJob> list) {
		// do nothing!
	}

	@Override
	protected List<DataSection<List<ServerJob>>> getExtraActions() {
		return null;
	}

	protected SystemJobsTableModel createFilterAction() {
		if (filterAction == null) {
			filterAction = new SystemJobsTableModel();
		}
		return filterAction;
	}

	@Override
	protected JobsTableModel updateCorner() {
		return createFilterAction();
	}

	/** {@inheritDoc} */
	@Override
	protected void setData(@NotNull Object value) {
		super.onDeselected((ServerJob) value);
	}

	/** {@inheritDoc} */
	@Override
	protected void showItem(@NotNull Object value) {
		super.onSelected((ServerJob) value);
	}

	/** {@inheritDoc} */
	@Override
	protected AbstractDataTableModel onLeave() {
		return createFilterAction();
	}

}
