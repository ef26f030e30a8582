/*
 * Panel listing only the jobs still due to run. It gathers project-owned and database jobs, then
 * filterJobs drops every job that is not active or whose next run is missing or not later than
 * now. It offers no job types to create.
 */
package SourceFile;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A panel showing jobs which were scheduled and will be run in future.
 */
public class PlannedJobsPanel extends RecurringJobsPanel {
	@NotNull
	@Override
	protected List<Class<? extends JobFactory>> getJobTypes() {
		return List.of();
	}

	@NotNull
	@Override
	protected List<ServerJob> createSubViewPanel() {
		List<ServerJob> list = new ArrayList<ServerJob>();
		list.addAll(ServerJob.getJobsOfOwner(Application.getProject()));
		list.addAll(ServerJob.getJobsOf(Application.getDatabase()));
		return list;
	}

	/** {@inheritDoc} */
	@Override
	protected void filterJobs(List<ServerJob> list) {
		// One timestamp is taken for the whole list, so every job is measured against the same
		// moment.
		Instant now = Instant.now();
		list.removeIf(job -> isFinished(job, now));
	}

	private boolean isFinished(ServerJob job, Instant now) {
		// A job due exactly now counts as finished, because isAfter is false for equal instants.
		return job.getState() != ServerJobState.ACTIVE || job.getNextCollect() == null || !job.getNextCollect().isAfter(now);
	}

	@Override
	public String getFinishError() {
		return "Geplante Ausführungen";
	}

	@Override
	public String getIconName() {
		return "planned_performance";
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
		return super.updateCorner();
	}

}
