/*
 * Supplies an editable column for a group name, which is kept in the participant's last-name
 * field. Before a value is stored it must pass validateValue. A blank name or a name
 * Participant.isDuplicate reports as taken yields a message instead of null.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class GroupNameColumn extends TableColumn2
{
	final ParticipantTableModel2 table;

	GroupNameColumn(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public String getGroupName(int row)
	{
		// The group name shares storage with the last name, so LastNameColumn8 shows the same
		// value.
		return this.table.participantAt(row).getLastName();
	}

	protected void setGroupName(String rowvalue2, int row2)
	{
		this.table.participantAt(row2).setLastName(rowvalue2);
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.groupname");
	}

	@Override
	protected Class<String> getType()
	{
		return String.class;
	}

	protected String validateGroupName(int row, String newName)
	{
		// The blank check runs first, so the database lookup never sees an empty or
		// whitespace-only name.
		if (Stuff.isEmpty(newName, true))
		{
			return Messages.getString("participanteditor.er.groupnameisempty");
		}
		// The duplicate lookup gets the database and the row's pseudonym label along with the
		// candidate name.
		if (Participant.isDuplicate(Application.getDatabase(), newName, this.table.participantAt(row).getPseudonymLabel()))
		{
			return Messages.getString("participanteditor.er.groupnamenotunique");
		}
		// Null signals that the name is acceptable.
		return null;
	}

	@Override
	public boolean isEditable()
	{
		return true;
	}

	@Override
	protected int getMaxWidth()
	{
		return 50;
	}

	@Override
	protected String validateValue(int row, Object rowvalue)
	{
		return validateGroupName(row, (String) rowvalue);
	}

	@Override
	protected void setValueAt(Object rowvalue, int row)
	{
		setGroupName((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getGroupName(row);
	}
}
