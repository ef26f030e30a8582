/*
 * Supplies an editable column for each participant's e-mail address, routed through the shared
 * model's participantAt. Its maximum width of 150 is the widest among these string columns,
 * leaving room for long addresses.
 */
package SourceFile;

class EmailAddressColumn2 extends TableColumn2
{
	final ParticipantTableModel2 table;

	EmailAddressColumn2(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public String getEmailAddress(int row)
	{
		return this.table.participantAt(row).getEmailAddress();
	}

	protected void setEmailAddress(String rowvalue2, int row2)
	{
		this.table.participantAt(row2).setEmailAddress(rowvalue2);
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.emailaddress");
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
		return 150;
	}

	@Override
	protected void setValueAt(Object rowvalue, int row)
	{
		// The edited value is cast to String and written to the participant.
		setEmailAddress((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getEmailAddress(row);
	}
}
