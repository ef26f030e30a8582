/*
 * Email column for participants. formatSource and formatValue read the address from a row or from
 * an action's participant, and validateValue assigns the received address to the action's
 * participant.
 */
package SourceFile;

/**
 * Email column; storage and limits come from EmailColumn2 through validateValue.
 */
class EmailColumn8 extends EmailColumn2<Participant, ActionKind>
{
	@Override
	public String formatSource (Participant v)
	{
		return v.getEmailAddress ();
	}

	@Override
	protected void validateValue (String email, ActionKind act)
	{
		// No truncation or check happens here; the string is stored exactly as passed in.
		act.getParticipant ().emailAddress = email;
	}

	@Override
	public String formatValue (ActionKind act)
	{
		return act.getParticipant ().getEmailAddress ();
	}

	public String getTitle ()
	{
		return Messages.getString ("tablemodelparticipant.colname.emailaddress");
	}

	@Override
	protected int getMaxLength ()
	{
		return 150;
	}
}
