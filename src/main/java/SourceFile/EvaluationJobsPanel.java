/*
 * Defines the panel for evaluation-level jobs. It lists the job types that may be created here and
 * gathers the jobs to show from the current project's owner list plus the current database. The
 * type list is built anew on each call, so the feature check for the reminder type reflects the
 * moment of the call.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A panel showing jobs which may be applied to an evaluation.
 */
public class EvaluationJobsPanel extends RecurringJobsPanel {

	public EvaluationJobsPanel() {
	}

	@NotNull
	@Override
	protected List<Class<? extends JobFactory>> getJobTypes() {
		List<Class<? extends JobFactory>> ret = new ArrayList<>();
		ret.add(ErrorMailTaskType.class);
		ret.add(JobTypeH.class);
		ret.add(DetailResultsJob.class);
		ret.add(ResponseRateJobType.class);
		ret.add(UnderevaluatedTeacherMailJob.class);
		// ReminderAction is offered only while the area feature TOKEN_MAIL_LOG is allowed.
		if (Initializer.isAreaFeatureAllowed(Feature.TOKEN_MAIL_LOG)) {
			ret.add(ReminderAction.class);
		}
		return ret;
	}

	@NotNull
	@Override
	protected List<ServerJob> createSubViewPanel() {
		// Project-owned jobs come first, followed by the database's jobs, and a job present in
		// both lists appears twice.
		List<ServerJob> list = new ArrayList<ServerJob>();
		list.addAll(ServerJob.getJobsOfOwner(Application.getProject()));
		list.addAll(ServerJob.getJobsOf(Application.getDatabase()));
		return list;
	}

	@Override
	public String getFinishError() {
		return "Evaluationsweit";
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

	@Override
	protected AbstractDataTableModel onLeave() {
		return super.updateCorner();
	}
}
