/*
 * Yields a one-element list holding null rather than an empty list, so a loop over the result runs
 * exactly once.
 */
package SourceFile;

import java.util.Collections;
import java.util.List;

public class NullParticipantProvider implements ParticipantProvider {

	private NullParticipantProvider() {
	}

	public static final NullParticipantProvider INSTANCE = new NullParticipantProvider();

	@Override
	public List<Participant> getParticipants(Course project) {
		return Collections.singletonList(null);
	}

}
