/*
 * Supplies an editable column for each participant's co field, reading and writing it through the
 * shared table model's participantAt. The header text comes from a message key, and the maximum
 * width is 50.
 */
package SourceFile;

class CoColumn extends TableColumn2
{
	final ParticipantTableModel2 table;

	CoColumn(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public String getCo(int row)
	{
		return this.table.participantAt(row).getCo();
	}

	protected void setCo(String rowvalue2, int row2)
	{
		this.table.participantAt(row2).setCo(rowvalue2);
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.co");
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
		setCo((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getCo(row);
	}
}
