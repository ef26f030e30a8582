/*
 * Pairs a participant id with its project id, with no equals or hashCode of its own.
 */
package SourceFile;

class ParticipantProject
{
	int	participantId;
	int	projectId;

	public ParticipantProject(final int id, final int projectId2)
	{
		this.participantId = id;
		this.projectId = projectId2;
	}
}
