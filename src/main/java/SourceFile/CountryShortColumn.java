/*
 * Supplies an editable column for each participant's short country code, reading and writing it
 * through the shared table model. Its maximum width of 5 is the narrowest among the editable text
 * columns here, matching a short code.
 */
package SourceFile;

class CountryShortColumn extends TableColumn2
{
	final ParticipantTableModel2 table;

	CountryShortColumn(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public String getCountryShort(int row)
	{
		return this.table.participantAt(row).getCountryShort();
	}

	protected void setCountryShort(String rowvalue2, int row2)
	{
		this.table.participantAt(row2).setCountryShort(rowvalue2);
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.countryshort");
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
		return 5;
	}

	@Override
	protected void setValueAt(Object rowvalue, int row)
	{
		// The cast expects the cell editor to hand over a String.
		setCountryShort((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getCountryShort(row);
	}
}
