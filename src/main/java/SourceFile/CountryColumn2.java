/*
 * Column for the participant's country. Output reads getCountry; on import the value is passed
 * through Stuff.truncate at 50 characters and assigned to the participant held by the action.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class CountryColumn2 extends DataColumn<ActionKind, Participant>
{
	@Override
	public String getValueFromRow (Participant v)
	{
		return v.getCountry ();
	}

	@Override
	public String setValue (String value, ActionKind act, List<ActionKind> inputData)
	{
		act.getParticipant ().country = Stuff.truncate (value, getMaxLength (), true);
		// Always null, since no country value is rejected.
		return null;
	}

	@Override
	public String getValue (ActionKind act)
	{
		return act.getParticipant ().getCountry ();
	}

	public String getTitle ()
	{
		return Messages.getString ("tablemodelparticipant.colname.country");
	}

	@Override
	protected int getMaxLength ()
	{
		return 50;
	}
}
