/*
 * Column for the fax number. Rows read getFaxNumber; on import the value is passed through
 * Stuff.truncate with the 50-character limit and written into the action's participant.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class FaxColumn2 extends DataColumn<ActionKind, Participant>
{
	@Override
	public String getValueFromRow (Participant v)
	{
		return v.getFaxNumber ();
	}

	@Override
	public String setValue (String value, ActionKind act, List<ActionKind> inputData)
	{
		act.getParticipant ().faxNumber = Stuff.truncate (value, getMaxLength (), true);
		// Null signals that the value was accepted.
		return null;
	}

	@Override
	public String getValue (ActionKind act)
	{
		return act.getParticipant ().getFaxNumber ();
	}

	public String getTitle ()
	{
		return Messages.getString ("tablemodelparticipant.colname.faxnumber");
	}

	@Override
	protected int getMaxLength ()
	{
		return 50;
	}
}
