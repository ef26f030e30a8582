/*
 * Supplies a read-only column that shows the participant's pending status, a DatedLabel, as the
 * linked survey status. It has no setter and no width overrides, so sizing comes from the
 * superclass.
 */
package SourceFile;

/**
 * table column showing the linked survey status of a participant
 */
public class LinkedSurveyStatusColumn extends TableColumn2
{
	final ParticipantTableModel2 table;

	LinkedSurveyStatusColumn(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public DatedLabel getLinkedSurveyStatus(int row)
	{
		// The value is the participant's pending status, not its latest status.
		return this.table.participantAt(row).getPendingStatus();
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.linkedsurveystatus");
	}

	@Override
	protected Class<DatedLabel> getType()
	{
		return DatedLabel.class;
	}

	@Override
	public Object getValue(int row)
	{
		return getLinkedSurveyStatus(row);
	}

}
