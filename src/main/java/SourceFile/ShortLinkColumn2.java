/*
 * Supplies a column showing the short link that ShortlinkService builds from each participant's
 * pseudonym, with resizing turned off. It reports itself editable, but values written through
 * setValueAt end in setShortLink.
 */
package SourceFile;

public class ShortLinkColumn2 extends TableColumn2
{
	final ParticipantTableModel2 table;

	protected ShortLinkColumn2(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public String getShortLink(int row)
	{
		// The link is built each time from the pseudonym rather than stored on the participant.
		return ShortlinkService.shortlinkUrl(table.participantAt(row).getPseudonym());
	}

	@Override
	protected boolean isResizable()
	{
		return false;
	}


	// edits are ignored
	public void setShortLink(String rowvalue, int row)
	{
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.shortlink");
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
	public void setValueAt(Object rowvalue, int row)
	{
		// The cast expects a String from the cell editor.
		setShortLink((String) rowvalue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return getShortLink(row);
	}

}
