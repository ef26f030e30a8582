/*
 * Pairs a course with a label and derives the response numbers shown for it.
 */
package SourceFile;

class ReturnRateTarget
{
	Course target;
	String label;

	public Course getTarget()
	{
		return target;
	}

	public String getLabel()
	{
		return label;
	}

	Integer getCount(ResponseCountType kind)
	{
		return target != null ? target.countByStatus(kind) : 0;
	}

	public DatedMessage getDataFilter()
	{
		return RatingSummaryColumn.describeLastRating(target, true);
	}

	public String getDisplayValue()
	{
		// Uses participants when the evaluation's settings are enabled and getCount2 otherwise;
		// unlike getCount, which gives 0 without a course, this needs a non-null target.
		if (target.getEvaluation().getSettings().isEnabled())
		{
			return "" + target.getParticipants();
		}
		else
		{
			return "" + target.getCount2();
		}
	}

	static String getPerspectiveLabel()
	{
		return Application.getDatabase().getSurveyType().isCategory()
				? Messages.getString("questorpro.categoriespersp.bt")
				: Messages.getString("questorpro.surveypersp.bt");
	}
}
