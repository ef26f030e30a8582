/*
 * Participant-typed import data, with no members of its own.
 */
package SourceFile;

public class ParticipantImportModel extends ImportData<Course, ImportParticipant>
{

}
