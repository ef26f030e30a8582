/*
 * Supplies an editable column for each participant's fax number, reading and writing it through
 * the shared table model's participantAt. The header comes from a message key, and the maximum
 * width is 50.
 */
package SourceFile;

class FaxColumn extends TableColumn2
{
	final ParticipantTableModel2 table;

	FaxColumn(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public String getFaxNumber(int row)
	{
		return this.table.participantAt(row).getFaxNumber();
	}

	protected void setFaxNumber(String rowvalue2, int row2)
	{
		this.table.participantAt(row2).setFaxNumber(rowvalue2);
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.faxnumber");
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
		return 50;
	}

	@Override
	protected void setValueAt(Object rowvalue, int row)
	{
		// The cast expects a String from the cell editor.
		setFaxNumber((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getFaxNumber(row);
	}
}
