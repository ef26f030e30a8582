package SourceFile;

import java.util.List;

/**
 * Import data typed for parked participants and their references, with no changes of its own.
 */
public class DefaultStep extends ImportData<ParkedParticipants, ParticipantRef>
{
	/**
	 * Same as {@link #getValues()}: the references read so far.
	 */
	public List<ParticipantRef> getItems()
	{
		return getValues();
	}
}
