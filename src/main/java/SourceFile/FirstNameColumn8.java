/*
 * Column for the first name. Output reads getFirstName; imported text is passed through
 * Stuff.truncate at 50 characters and stored directly in the participant that the action carries.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class FirstNameColumn8 extends DataColumn<ActionKind, Participant>
{
	@Override
	public String getValueFromRow (Participant v)
	{
		return v.getFirstName ();
	}

	@Override
	public String setValue (String value, ActionKind act, List<ActionKind> inputData)
	{
		act.getParticipant ().firstName = Stuff.truncate (value, getMaxLength (), true);
		// Returns null because any first name is accepted.
		return null;
	}

	@Override
	public String getValue (ActionKind act)
	{
		return act.getParticipant ().getFirstName ();
	}

	public String getTitle ()
	{
		return Messages.getString ("tablemodelparticipant.colname.firstname");
	}

	@Override
	protected int getMaxLength ()
	{
		return 50;
	}
}
