/*
 * Narrows the evaluation panel to system-wide job types. It overrides only the title, the icon and
 * the type list, and inherits job gathering from EvaluationJobsPanel. The types offered depend on
 * feature and mode checks made when the list is requested.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A panel showing jobs which may be applied to any evaluation or project.
 */
public class GlobalJobsPanel extends EvaluationJobsPanel {

	public GlobalJobsPanel() {
	}

	/** {@inheritDoc} */
	@Override
	public String getFinishError() {
		return "Globale Aufgaben";
	}

	/** {@inheritDoc} */
	@Override
	public String getIconName() {
		return "global_tasks";
	}
	

	@NotNull
	@Override
	protected List<Class<? extends JobFactory>> getJobTypes() {
		List<Class<? extends JobFactory>> ret = new LinkedList<>();
		if (Initializer.isFeatureAllowed(Feature.STUD_IP)) {
			ret.add(StudIpRefreshJobType.class);
		}
		if (Initializer.isUnizensusMode()) {
			ret.add(ExpiredEvalNotifier.class);
			ret.add(ActiveJobsNotifier.class);
		}
		// These three types are added in every configuration, after any conditional ones.
		ret.add(ProblematicNotifier.class);
		ret.add(ObsoleteReportTaskType.class);
		ret.add(FetchUpdateAction.class);
		return ret;
	}
}
