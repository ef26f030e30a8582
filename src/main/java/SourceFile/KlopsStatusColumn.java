package SourceFile;

import de.talvano.common.Stuff;

/**
 * table column showing the online exam status of a participant
 */
class KlopsStatusColumn extends TableColumn2
{
	final OnlineExamStatusTableModel table;

	KlopsStatusColumn(OnlineExamStatusTableModel table)
	{

		this.table = table;
	}

	@Override
	public String getName3()
	{
		return Messages.getString("participants.online.status");
	}

	public String getStatus(int row)
	{
		// With no status data loaded, every row shows an empty cell instead of the fallback text
		// below.
		if (this.table.status == null)
			return "";

		// Looks up the exam server status by the participant's token option value.
		String status = this.table.status.getStatus(this.table.getParticipantAt(row).getOptionValue(EvaluationOption.KLOPS_TOKEN));
		// the exam server has no status for this token
		if (Stuff.isNullOrEmpty(status))
		{
			// The fallback text is used both when the server returns null and when it returns an
			// empty string.
			status = "Prüfungsserver kennt Prüfling nicht";
		}
		return status;
	}

	@Override
	protected Class<String> getType()
	{
		return String.class;
	}

	@Override
	public Object getValue(int row)
	{
		return getStatus(row);
	}

}
