/*
 * Supplies a column for the push identifier stored on each participant's pseudonym, with resizing
 * turned off. It reports itself editable, but values written through setValue end in setPushId.
 * ParticipantTableModel2 adds it only when the app-connector feature is allowed.
 */
package SourceFile;

public class PushIdColumn extends TableColumn2
{
	final ParticipantTableModel2 table;

	protected PushIdColumn(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public String getPushId(int row)
	{
		// Reads through the pseudonym, so each row's participant needs one.
		return this.table.participantAt(row).getPseudonym().getPushId();
	}

	@Override
	protected boolean isResizable()
	{
		return false;
	}

	// edits are ignored
	public void setPushId(String rowvalue, int row)
	{
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.pushid");
	}

	@Override
	protected Class<String> getType()
	{
		return String.class;
	}

	@Override
	public boolean isEditable()
	{
		return true;
	}

	@Override
	public void setValue(Object rowvalue, int row)
	{
		// The cast expects a String from the cell editor.
		setPushId((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getPushId(row);
	}

}
