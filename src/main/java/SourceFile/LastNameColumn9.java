/*
 * Last-name column. Output reads getLastName; imported text is passed through Stuff.truncate at 50
 * characters and written without any further check into the action's participant.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

public class LastNameColumn9 extends DataColumn<ActionKind, Participant>
{
	@Override
	public String getValueFromRow (Participant v)
	{
		return v.getLastName ();
	}

	@Override
	public String setValue (String value, ActionKind act, List<ActionKind> inputData)
	{
		act.getParticipant ().lastName = Stuff.truncate (value, getMaxLength (), true);
		// Always null, because no last name is rejected here.
		return null;
	}

	@Override
	public String getValue (ActionKind act)
	{
		return act.getParticipant ().getLastName ();
	}

	public String getTitle ()
	{
		return Messages.getString ("tablemodelparticipant.colname.lastname");
	}

	@Override
	protected int getMaxLength ()
	{
		return 50;
	}
}
