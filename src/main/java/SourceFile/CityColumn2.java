/*
 * Column for a participant's city. Rows are read through getCity; on import the value is passed
 * through Stuff.truncate with a 40-character limit and assigned directly to the action's
 * participant.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class CityColumn2 extends DataColumn<ActionKind, Participant>
{
	@Override
	public String getValueFromRow (Participant v)
	{
		return v.getCity ();
	}

	@Override
	public String setValue (String value, ActionKind act, List<ActionKind> inputData)
	{
		act.getParticipant ().city = Stuff.truncate (value, getMaxLength (), true);
		// Null means the value was accepted.
		return null;
	}

	@Override
	public String getValue (ActionKind act)
	{
		return act.getParticipant ().getCity ();
	}

	public String getTitle ()
	{
		return Messages.getString ("tablemodelparticipant.colname.city");
	}

	@Override
	protected int getMaxLength ()
	{
		return 40;
	}
}
