/*
 * Adapts LecturerIndicatorTable to the setter names used when the lecturer report configures its
 * profile. Each setter passes its value unchanged to one inherited table setter, except
 * setLabelsVisible, which only stores its value in a field of this class.
 */
package SourceFile;

/**
 * The indicator profile section of the lecturer report: the lecturer indicator table, configured
 * through the names that LecturerDetailReport.configureProfile uses.
 */
public class ProfileRenderer
		extends LecturerIndicatorTable
{
	/** Set from the report's footer switch; kept for the profile's labels. */
	private boolean labelsVisible;

	/**
	 * The scope of the comparison values.
	 */
	public void setEventScope(EventScope eventScope)
	{
		// The scope becomes the table's reference mode as it is.
		setReferenceMode(eventScope);
	}

	/**
	 * Which value columns the table shows: mean, standard deviation, comparison mean and
	 * comparison standard deviation.
	 */
	public void setValueModes(boolean mean, boolean stddev, boolean comparisonMean, boolean comparisonStddev)
	{
		setSeriesVisibility(mean, stddev, comparisonMean, comparisonStddev);
	}

	/**
	 * Indicators with the same grouping key share one row of the profile; the table hands this
	 * flag to IndicatorGroup.buildGroups as useGroupingKeys.
	 */
	public void setGroupByKey(boolean groupByKey)
	{
		// The flag is stored as the table's mirrored setting; nothing else changes.
		setMirrored(groupByKey);
	}

	/**
	 * The heading printed once above the profile.
	 */
	public void setHeading(String heading)
	{
		setHeaderText(heading);
	}

	public void setLabelsVisible(boolean labelsVisible)
	{
		this.labelsVisible = labelsVisible;
	}
}
