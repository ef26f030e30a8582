/*
 * Adapter that offers EvalWideIndicatorTable's setters under the names the report settings call.
 * Every method forwards its arguments one to one, except the selected-value flag, which is only
 * stored here.
 */
package SourceFile;

import java.util.List;

/**
 * The indicator profile of the evaluation-wide report: the evaluation-wide indicator table,
 * configured through the names that IndicatorProfileSettings.configureChart uses.
 */
public class IndicatorProfileChart
		extends EvalWideIndicatorTable
{
	/** Set by the report settings; the evaluation-wide profile marks no selected value. */
	private boolean markSelectedValue;

	public IndicatorProfileChart(List<Course> courses, List<FragenkatalogQuestionCatalog> catalogs)
	{
		super(courses, catalogs);
	}

	/**
	 * The colours, styles and drawing switches of the profile, see {@link #setSettings(SettingsMap)}.
	 */
	public void applySettings(SettingsMap settings)
	{
		setSettings(settings);
	}

	/**
	 * The scope of the comparison values, see {@link #setReferenceMode(EventScope)}.
	 */
	public void setComparisonScope(EventScope scope)
	{
		setReferenceMode(scope);
	}

	/**
	 * Which value columns the table shows: mean, standard deviation, comparison mean and
	 * comparison standard deviation.
	 */
	public void setTableColumns(boolean mean, boolean stddev, boolean comparisonMean, boolean comparisonStddev)
	{
		// The arguments keep setSeriesVisibility's order; swapping two booleans would show the
		// wrong columns without any error.
		setSeriesVisibility(mean, stddev, comparisonMean, comparisonStddev);
	}

	public void setMarkSelectedValue(boolean markSelectedValue)
	{
		this.markSelectedValue = markSelectedValue;
	}

	/**
	 * Indicators with the same grouping key share one row of the profile, see
	 * {@link #setMirrored(boolean)}.
	 */
	public void setGroupByGroupingKey(boolean groupByGroupingKey)
	{
		// The table calls grouping by key mirroring: true merges indicators with the same grouping
		// key into one row.
		setMirrored(groupByGroupingKey);
	}
}
