package SourceFile;

/**
 * Import data typed for parked participants and their references, with no changes of its own.
 */
public class DefaultStep extends ImportData<ParkedParticipants, ParticipantRef>
{

}
