/*
 * Supplies an editable column for each participant's house number, routed through the shared
 * model's participantAt. The maximum width is 10, suited to short values.
 */
package SourceFile;

class HouseNumberColumn extends TableColumn2
{
	final ParticipantTableModel2 table;

	HouseNumberColumn(ParticipantTableModel2 table)
	{
		this.table = table;
	}

	public String getHouseNumber(int row)
	{
		return this.table.participantAt(row).getHouseNumber();
	}

	protected void setHouseNumber(String rowvalue2, int row2)
	{
		this.table.participantAt(row2).setHouseNumber(rowvalue2);
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.housenumber");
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
		return 10;
	}

	@Override
	protected void setValueAt(Object rowvalue, int row)
	{
		// The edited value is cast to String and written to the participant.
		setHouseNumber((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getHouseNumber(row);
	}
}
