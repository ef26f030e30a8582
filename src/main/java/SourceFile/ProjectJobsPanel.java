/*
 * Panel for project-level jobs. The job types offered depend on the database's participant type
 * and on the online portal feature. getExtraActions adds a group of send and access-password pages
 * to the list returned by the base class.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A panel showing jobs which may be applied to a project.
 */
public class ProjectJobsPanel extends EvaluationJobsPanel {

	public ProjectJobsPanel() {
	}

	@NotNull
	@Override
	protected List<Class<? extends JobFactory>> getJobTypes() {
		List<Class<? extends JobFactory>> ret = new ArrayList<>();
		ParticipantType type = Application.getDatabase().getParticipantType();
		ret.add(DetailSendJob_Result.class);
		ret.add(OverallEvaluationSendAction.class);
		ret.add(RawDataSendAction.class);
		ret.add(DestilleSendJob.class);
		ret.add(DataDeletionTask.class);
		ret.add(ResponseRateTask.class);
		if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			// Anonymous projects without groups get the anonymous password and reminder types, and
			// known subtypes get the known ones. Other participant types get neither, and none of
			// them apply without the portal feature.
			if (type == ParticipantType.ANONYMOUS_NOGROUPS) {
				ret.add(AccessPasswordAnonymousType.class);
				ret.add(ReminderAnonymousType.class);
			}
			if (type.isKnownSubtype()) {
				ret.add(KnownAccessPasswordSendType.class);
				ret.add(NotAnsweredReminderJob.class);
			}
		}
		return ret;
	}

	@Override
	public String getFinishError() {
		return "Projektweit";
	}

	/** {@inheritDoc} */
	@Override
	public String getIconName() {
		return "projectwide";
	}

	/** {@inheritDoc} */
	@Override
	protected List<DataSection<List<ServerJob>>> getExtraActions() {
		// The base class's list is extended in place, with one section group added at its end.
		List<DataSection<List<ServerJob>>> ret = super.getExtraActions();
		List<DataDialog<List<ServerJob>>> actions = new ArrayList<>();
		ParticipantType type = Application.getDatabase().getParticipantType();
		actions.add(new DetailSendPanel());
		// Pseudonymous and grouped anonymous projects get only the detail send page. Known
		// subtypes also get the password preview page, and every other type gets the password log
		// page.
		if (type != ParticipantType.PSEUDONYMOUS && type != ParticipantType.ANONYMOUS_GROUPS) {
			actions.add(type.isKnownSubtype() ? new AccessPasswordPreviewPage() : new AccessPasswordLogPage());
		}
		ret.add(new SectionGroup<>(ActionType.CREATE_BY_ONLINE_DATE, actions));
		return ret;
	}
}
