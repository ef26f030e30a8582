/*
 * Group-name column that stores its value in the participant's lastName field. setValue returns an
 * error message for blank names, for names matching any action in inputData under collated
 * comparison, and for names Participant.isDuplicate reports for the owner evaluation. Otherwise it
 * stores the truncated name and returns null.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

public class GroupNameColumn2 extends DataColumn<ActionKind, Participant>
{
	private final Evaluation owner;

	public GroupNameColumn2 (Evaluation owner)
	{
		this.owner = owner;
	}

	@Override
	public String getValueFromRow (Participant v)
	{
		return v.getLastName ();
	}

	@Override
	public String setValue (String value, ActionKind act, List<ActionKind> inputData)
	{
		if (Stuff.isEmpty (value, true))
			return Messages.getString ("participanteditor.er.groupnameisempty");

		boolean exists = false;
		// Stops at the first collated match, for example "Team A" already present in inputData.
		for (ActionKind v1 : inputData)
		{
			if (Messages.equalsCollated (v1.getParticipant ().getLastName (), value))
			{
				exists = true;
				break;
			}
		}

		// The database check is skipped when a match was already found in inputData.
		if (exists || Participant.isDuplicate (owner, value, act.getPseudonym ()))
		{
			return Messages.getString ("participanteditor.er.groupnamenotunique");
		}

		act.getParticipant ().lastName = Stuff.truncate (value, getMaxLength (), true);
		return null;
	}

	@Override
	public String getValue (ActionKind act)
	{
		return act.getParticipant ().getLastName ();
	}

	public String getTitle ()
	{
		return Messages.getString ("tablemodelparticipant.colname.groupname");
	}

	@Override
	protected int getMaxLength ()
	{
		return 50;
	}
}
