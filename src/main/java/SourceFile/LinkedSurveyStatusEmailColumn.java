/*
 * Supplies a read-only column for the linked survey e-mail status. The value is each participant's
 * completed status, held as a DatedLabel. There is no setter, so the column only displays values.
 */
package SourceFile;

/**
 * table column showing the linked survey e-mail status of a participant
 */
public class LinkedSurveyStatusEmailColumn extends TableColumn2
{
	final ParticipantTableModel2 table;

	LinkedSurveyStatusEmailColumn(ParticipantTableModel2 table)
	{

		this.table = table;
	}

	public DatedLabel getLinkedSurveyStatusEmail(int row)
	{
		// Reads the completed status, unlike the pending status used by LinkedSurveyStatusColumn.
		return this.table.participantAt(row).getCompletedStatus();
	}

	@Override
	public String getName3()
	{
		return Messages.getString("tablemodelparticipant.colname.linkedsurveystatus.email");
	}

	@Override
	protected Class<DatedLabel> getType()
	{
		return DatedLabel.class;
	}

	@Override
	public Object getValue(int row)
	{
		return getLinkedSurveyStatusEmail(row);
	}

}
