/*
 * Supplies an editable column for each participant's salutation, reading and writing it through
 * the shared table model's participantAt. The header comes from a message key, and the maximum
 * width is 50. ParticipantTableModel2 adds it only when the salutation field is enabled.
 */
package SourceFile;

public class SalutationColumn extends TableColumn2
{
	final ParticipantTableModel2 table;

	protected SalutationColumn(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public String getSalutation(int row)
	{
		return this.table.participantAt(row).getSalutation();
	}

	protected void setSalutation(String rowvalue2, int row2)
	{
		this.table.participantAt(row2).setSalutation(rowvalue2);
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.salutation");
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
		setSalutation((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getSalutation(row);
	}
}
