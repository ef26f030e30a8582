/*
 * Integer column giving the share of a participant's selected surveys whose status is complete.
 */
package SourceFile;

import java.util.List;

class CompletenessColumn extends TableColumn2
{
	final ChooseParticipantsStep owner;

	CompletenessColumn(ChooseParticipantsStep owner)
	{
		this.owner = owner;
	}

	public Integer getCompletenessPercent(int rowIndex)
	{

		int completedCount = 0;
		final Participant participant = owner.getTableModel().getParticipant(rowIndex);

		final List<Course> surveyList = participant.getSelectedSurveys();
		int selectedCount = surveyList.size();

		for (Course course : surveyList)
		{

			DatedLabel status = participant.getStatus(course);

			if (status.isComplete())
			{
				completedCount++;
			}

		}

		if (selectedCount > 0)
		{
			// Truncated percentage: 2 of 3 complete gives 66.66, which shows as 66. A participant
			// without selected surveys gets 0.
			return (int) ((double) completedCount / (double) selectedCount * 100);
		}
		else
		{
			return 0;
		}

	}

	@Override
	public String getName3()
	{
		return "Vollst\u00e4ndigkeit %";
	}

	@Override
	protected Class<Integer> getType()
	{
		return Integer.class;
	}

	@Override
	public Object getValue(int row)
	{
		return getCompletenessPercent(row);
	}
}
