/*
 * Supplies an editable column that shows and changes the city of the participant in each row,
 * routing getValue and setValueAt through the shared model's participantAt. The header comes from
 * a message key, and the maximum width is 40.
 */
package SourceFile;

class CityColumn extends TableColumn2
{
	final ParticipantTableModel2 table;

	CityColumn(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public String getCity(int row)
	{
		return this.table.participantAt(row).getCity();
	}

	protected void setCity(String city, int row)
	{
		this.table.participantAt(row).setCity(city);
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.city");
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
		return 40;
	}

	@Override
	protected void setValueAt(Object rowvalue, int row)
	{
		// The edited value is cast to String before it is stored on the participant.
		setCity((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getCity(row);
	}
}
