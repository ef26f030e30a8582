/*
 * Supplies an editable column for the country of each row's participant, with getValue and
 * setValueAt delegating to getCountry and setCountry on the shared model. The header comes from a
 * message key; the maximum width is 50.
 */
package SourceFile;

class CountryColumn extends TableColumn2
{
	final ParticipantTableModel2 table;

	CountryColumn(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public String getCountry(int row)
	{
		return this.table.participantAt(row).getCountry();
	}

	protected void setCountry(String country, int row)
	{
		this.table.participantAt(row).setCountry(country);
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.country");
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
		// The edited value is cast to String and stored on the participant.
		setCountry((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getCountry(row);
	}
}
