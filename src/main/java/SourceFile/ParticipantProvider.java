/*
 * Strategy that supplies the participants to process for a course.
 */
package SourceFile;

import java.util.List;

public interface ParticipantProvider {

	List<Participant> getParticipants(Course project);

}
