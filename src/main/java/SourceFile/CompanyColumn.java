/*
 * Column for the participant's co field. Rows read getCo; imported text goes through
 * Stuff.truncate with the 50-character limit and is written straight to the action's participant.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class CompanyColumn extends DataColumn<ActionKind, Participant>
{
	@Override
	public String getValueFromRow (Participant v)
	{
		return v.getCo ();
	}

	@Override
	public String setValue (String value, ActionKind act, List<ActionKind> inputData)
	{
		act.getParticipant ().co = Stuff.truncate (value, getMaxLength (), true);
		// Null reports that no validation error occurred.
		return null;
	}

	@Override
	public String getValue (ActionKind act)
	{
		return act.getParticipant ().getCo ();
	}

	public String getTitle ()
	{
		return Messages.getString ("tablemodelparticipant.colname.co");
	}

	@Override
	protected int getMaxLength ()
	{
		return 50;
	}
}
