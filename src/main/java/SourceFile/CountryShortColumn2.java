/*
 * Column for the short country form. On import the value is passed through Stuff.truncate with a
 * limit of only 5 characters and stored in the action's participant; rows read getCountryShort.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class CountryShortColumn2 extends DataColumn<ActionKind, Participant>
{
	@Override
	public String getValueFromRow (Participant v)
	{
		return v.getCountryShort ();
	}

	@Override
	public String setValue (String value, ActionKind act, List<ActionKind> inputData)
	{
		act.getParticipant ().countryShort = Stuff.truncate (value, getMaxLength (), true);
		// Null means accepted; no content check is made.
		return null;
	}

	@Override
	public String getValue (ActionKind act)
	{
		return act.getParticipant ().getCountryShort ();
	}

	public String getTitle ()
	{
		return Messages.getString ("tablemodelparticipant.colname.countryshort");
	}

	@Override
	protected int getMaxLength ()
	{
		return 5;
	}
}
