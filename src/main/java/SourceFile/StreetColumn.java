/*
 * Supplies an editable column for the street of each row's participant, reading and writing it
 * through the shared table model. The maximum width is 60, and ParticipantTableModel2 adds the
 * column only when the street field is enabled.
 */
package SourceFile;

class StreetColumn extends TableColumn2
{
	final ParticipantTableModel2 table;

	StreetColumn(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public String getStreet(int row)
	{
		return this.table.participantAt(row).getStreet();
	}

	protected void setStreet(String rowvalue2, int row2)
	{
		this.table.participantAt(row2).setStreet(rowvalue2);
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.street");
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
	protected int getMaxWidth()
	{
		return 60;
	}

	@Override
	protected void setValueAt(Object rowvalue, int row)
	{
		// The edited value is cast to String and written to the participant.
		setStreet((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getStreet(row);
	}
}
