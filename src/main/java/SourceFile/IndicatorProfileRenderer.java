/*
 * Adapter that offers PosterIndicatorTable's setters under the lecturer profile's names. Each
 * method passes its arguments unchanged to the table's own setter, and the renderer adds no state.
 */
package SourceFile;

/**
 * The indicator profile section of the lecturer profile: the poster indicator table, configured
 * through the names that LecturerProfileSection uses.
 */
public class IndicatorProfileRenderer
		extends PosterIndicatorTable
{
	/**
	 * The colours, styles and drawing switches of the profile, see {@link #setSettings(SettingsMap)}.
	 */
	public void setRenderContext(SettingsMap settings)
	{
		setSettings(settings);
	}

	/**
	 * The scope of the comparison values, see {@link #setReferenceMode(EventScope)}.
	 */
	public void setComparison(EventScope scope)
	{
		setReferenceMode(scope);
	}

	/**
	 * Whether indicators with the same grouping key share one row of the profile (the profile
	 * option {@link IndicatorProfileOptions#indicatorTableOption}), see {@link #setMirrored(boolean)}.
	 */
	public void setTableOption(boolean groupByKey)
	{
		// true gives a mirrored table, in which indicators sharing a grouping key occupy one row.
		setMirrored(groupByKey);
	}

	/**
	 * Which value columns the table shows: mean, standard deviation, comparison mean and
	 * comparison standard deviation.
	 */
	public void setTableColumns(boolean mean, boolean stddev, boolean comparisonMean, boolean comparisonStddev)
	{
		// The four flags pass on in the same order, mean first and comparison standard deviation
		// last.
		setSeriesVisibility(mean, stddev, comparisonMean, comparisonStddev);
	}
}
