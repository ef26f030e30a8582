/*
 * Column for the house number. Rows read getHouseNumber; on import the value is passed through
 * Stuff.truncate with a 10-character limit and assigned to the action's participant.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class HouseNumberColumn2 extends DataColumn<ActionKind, Participant>
{
	@Override
	public String getValueFromRow (Participant v)
	{
		return v.getHouseNumber ();
	}

	@Override
	public String setValue (String value, ActionKind act, List<ActionKind> inputData)
	{
		act.getParticipant ().houseNumber = Stuff.truncate (value, getMaxLength (), true);
		// Null means accepted; the content is not checked.
		return null;
	}

	@Override
	public String getValue (ActionKind act)
	{
		return act.getParticipant ().getHouseNumber ();
	}

	public String getTitle ()
	{
		return Messages.getString ("tablemodelparticipant.colname.housenumber");
	}

	@Override
	protected int getMaxLength ()
	{
		return 10;
	}
}
