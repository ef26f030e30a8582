package SourceFile;

/**
 * Email column; storage and limits come from EmailColumn2 through setEmail.
 */
class EmailColumn8 extends EmailColumn2<ActionKind, Participant>
{
	@Override
	public String getValueFromRow (Participant v)
	{
		return v.getEmailAddress ();
	}

	@Override
	protected void setEmail (String email, ActionKind act)
	{
		act.getParticipant ().emailAddress = email;
	}

	@Override
	public String getValue (ActionKind act)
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
		// Addresses longer than 150 characters exceed this column's limit.
		return 150;
	}
}
