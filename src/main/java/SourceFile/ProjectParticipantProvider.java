/*
 * Gives one participant, looked up by the course's evaluation, when the course has an online
 * group, and otherwise falls back to the null provider.
 */
package SourceFile;

import java.util.Collections;
import java.util.List;

public class ProjectParticipantProvider implements ParticipantProvider {

	private ProjectParticipantProvider() {
	}

	public static final ProjectParticipantProvider INSTANCE = new ProjectParticipantProvider();

	@Override
	public List<Participant> getParticipants(Course project) {
		// Delegating keeps the result shape the same in both branches: a one-element list.
		if (!project.hasAnyOnlineGroup()) {
			return NullParticipantProvider.INSTANCE.getParticipants(project);
		}

		return Collections.singletonList(Participant.getByProjectKey(project.getEvaluation()));
	}

}
