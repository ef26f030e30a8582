/*
 * Supplies a column for each participant's pseudonym label, with a message-key fallback when none
 * is assigned. The maximum width is 30.
 */
package SourceFile;

public class PseudonymColumn3 extends TableColumn2
{
	final ParticipantTableModel2 table;

	protected PseudonymColumn3(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public String getPseudonym(int row)
	{
		String pseudonymLabel = this.table.participantAt(row).getPseudonymLabel();
		// A null label falls through to the localized no-pseudonym text, so the cell never shows
		// null.
		if (pseudonymLabel != null)
		{
			return pseudonymLabel;
		}
		// in this case, there is no pseudonym assigned to the Participant
		return Messages.getString("participant.nopseudonym");
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.pseudonym");
	}

	@Override
	protected Class<String> getType()
	{
		return String.class;
	}

	@Override
	protected int getMaxWidth()
	{
		return 30;
	}

	@Override
	public Object getValue(int row)
	{
		return getPseudonym(row);
	}
}
