/*
 * Supplies a column for the first name of each row's participant, read and written through the
 * shared table model. Unlike the fixed address columns, its editability comes from the
 * constructor. ParticipantTableModel2 passes true when the first-name field is enabled.
 */
package SourceFile;

public class FirstNameColumn7 extends TableColumn2
{
	/**
	 * Stored once at construction and returned unchanged by isEditable.
	 */
	private boolean editable;
	final ParticipantTableModel2 table;

	/**
	 * editable controls whether the column is editable.
	 */
	FirstNameColumn7(ParticipantTableModel2 table, boolean editable)
	{

		this.table = table;
		this.editable = editable;
	}

	public String getFirstName(int row)
	{
		return this.table.participantAt(row).getFirstName();
	}

	protected void setFirstName(String rowvalue2, int row2)
	{
		this.table.participantAt(row2).setFirstName(rowvalue2);
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.firstname");
	}

	@Override
	protected Class<String> getType()
	{
		return String.class;
	}

	@Override
	public boolean isEditable()
	{
		return editable;
	}

	@Override
	protected int getMaxWidth()
	{
		return 50;
	}

	@Override
	protected void setValueAt(Object rowvalue, int row)
	{
		// The edited value is cast to String and stored as the participant's first name.
		setFirstName((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getFirstName(row);
	}

}
