/*
 * Hidden, unchangeable ID column. Output rows show the participant ID as text, and setValue throws
 * IllegalStateException. On the import side, getValue reads the person ID from the action's
 * participant instead.
 */
package SourceFile;

import java.util.List;

/**
 * Spalte, die die DB ID (PersonId) enthält.
 * Nicht änderbar.
 */
public class DbIdColumn extends DataColumn<ActionKind, Participant>
{
	@Override
	public boolean isDisplayed ()
	{
		return false;
	}

	@Override
	public String getValueFromRow (Participant v)
	{
		return v.getParticipantId ().toString ();
	}

	@Override
	public String setValue (String value, ActionKind act, List<ActionKind> inputData)
	{
		throw new IllegalStateException ("setting participant DB ID is not allowed");
	}

	@Override
	public String getValue (ActionKind act)
	{
		return act.getParticipant ().getPersonId ().toString ();
	}

	public String getTitle ()
	{
		return Messages.getString ("tablemodelparticipant.colname.dbid");
	}

	@Override
	protected int getMaxLength ()
	{
		// The limit is the digit count of 2147483647, which is 10 characters.
		return Integer.toString (Integer.MAX_VALUE).length ();
	}
}
