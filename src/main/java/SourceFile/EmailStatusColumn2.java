package SourceFile;

/**
 * Supplies a read-only column for the latest status of each row's participant, held as a
 * DatedLabel. Resizing is off, the default width is 100, and the header is a literal string rather
 * than a message key.
 */
public class EmailStatusColumn2 extends TableColumn2
{
	final ParticipantTableModel2 table;

	protected EmailStatusColumn2(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	@Override
	protected boolean isResizable()
	{
		return false;
	}

	public DatedLabel getEmailStatus(int row)
	{
		// There is no setter, so the column only displays this value.
		return this.table.participantAt(row).getLatestStatus();
	}

	@Override
	public String getName3()
	{
		return "E-Mail-Status";
	}

	@Override
	protected Class<DatedLabel> getType()
	{
		return DatedLabel.class;
	}

	@Override
	protected int getDefaultWidth()
	{
		return 100;
	}

	@Override
	public Object getValue(int row)
	{
		return getEmailStatus(row);
	}
}
