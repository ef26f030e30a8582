/*
 * Supplies the DOZENT report type and the IndicatorProfileOptions2 headers, legend text,
 * comparison scope and deviation display that the inherited indicator table reads. Pending results
 * are included when the evaluation enables EvalMode.INCLUDE_PENDING, and statistics come from the
 * IndicatorOverview singleton.
 */
package SourceFile;

import java.util.logging.Logger;

/**
 * Special table layout customized for a lecturer view.
 */
public class LecturerIndicatorTable
		extends AbstractIndicatorTable
{
	private static final Logger LOGGER = Logger.getLogger(LecturerIndicatorTable.class.getName());

	@Override
	protected ReportType2 getDataType()
	{
		return ReportType2.DOZENT;
	}

	@Override
	protected TextOption getStdDevHeader()
	{
		return IndicatorProfileOptions2.columnHeaderStddev;
	}

	@Override
	protected TextOption getMeanHeader()
	{
		return IndicatorProfileOptions2.columnHeaderMean;
	}

	@Override
	protected boolean isPendingIncluded() {
		return EvalMode.INCLUDE_PENDING.isEnabled(getEvaluation());
	}

	@Override
	protected EvaluationDataSource getDataSource() {
		return IndicatorOverview.getInstance();
	}

	@Override
	protected TextOption getLegendOption() {
		return IndicatorProfileOptions2.endText;
	}

	@Override
	protected TextOption getIndicatorHeader() {
		return IndicatorProfileOptions2.columnHeaderIndicator;
	}

	@Override
	protected TextOption getBetterArrowText() {
		return IndicatorProfileOptions2.betterArrowText;
	}

	@Override
	protected String getScopeText(Evaluation context) {
		// Returns the scope setting's raw stored value rather than a parsed option.
		return IndicatorProfileOptions2.comparisonScope.getRawValue(context);
	}

	@Override
	protected String getDeviationDbId(Evaluation context) {
		// Only the stored id of the chosen deviation display is passed on.
		return IndicatorProfileOptions2.comparisonDeviationDisplay.getValue(context).getDbId();
	}

	@Override
	protected AngleTolerance getMaxArrowAngle(Evaluation context) {
		// The arrow angle limit is read from the IndicatorOverview setting shared with the other
		// table layouts, not from the lecturer options.
		return IndicatorOverview.maxArrowAngle.getValue(context);
	}

	@Override
	protected TextOption getComparisonMeanHeader() {
		return IndicatorProfileOptions2.columnHeaderComparisonMean;
	}

	@Override
	protected TextOption getComparisonStdDevHeader() {
		return IndicatorProfileOptions2.columnHeaderComparisonStddev;
	}

	@Override
	protected TextOption getDeviationHeader() {
		return IndicatorProfileOptions2.columnHeaderDeviation;
	}
}
