/*
 * Supplies the AUSHANG report type and the IndicatorProfileOptions settings that the inherited
 * indicator table reads for headers, legend, reference value and deviation display. Pending
 * results are included when EvalMode.INCLUDE_PENDING is enabled for the evaluation.
 */
package SourceFile;

import java.util.logging.Logger;

/**
 * Special table layout for the displays (at an "Aushang").
 */
public class PosterIndicatorTable
		extends AbstractIndicatorTable
{
	private static final Logger LOGGER = Logger.getLogger(PosterIndicatorTable.class.getName());

	@Override
	protected ReportType2 getDataType()
	{
		return ReportType2.AUSHANG;
	}

	/**
	 * The header getters declare FlagSetting2 and the legend getter ExtendedStringSetting as
	 * return types, which Java accepts only as subtypes of the overridden methods' return types.
	 */
	@Override
	protected FlagSetting2 getStdDevHeader()
	{
		return IndicatorProfileOptions.stdDevHeader;
	}

	@Override
	protected FlagSetting2 getComparisonMeanHeader() {
		return IndicatorProfileOptions.refMeanHeader;
	}

	@Override
	protected FlagSetting2 getComparisonStdDevHeader() {
		return IndicatorProfileOptions.refStdDevHeader;
	}

	@Override
	protected FlagSetting2 getDeviationHeader() {
		return IndicatorProfileOptions.deviationHeader;
	}

	@Override
	protected FlagSetting2 getMeanHeader() {
		return IndicatorProfileOptions.meanHeader;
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
	protected ExtendedStringSetting getLegendOption() {
		return IndicatorProfileOptions.afterTextLegend;
	}

	@Override
	protected FlagSetting2 getIndicatorHeader() {
		return IndicatorProfileOptions.indicatorHeader;
	}

	@Override
	protected FlagSetting2 getBetterArrowText() {
		return IndicatorProfileOptions.betterArrowText;
	}

	@Override
	protected String getScopeText(Evaluation context) {
		// The scope comes from the reference value option as its raw stored value, unparsed.
		return IndicatorProfileOptions.referenceValueOption.getRawValue(context);
	}

	@Override
	protected String getDeviationDbId(Evaluation context) {
		return IndicatorProfileOptions.deviationVisualization.getValue(context).getDbId();
	}

	@Override
	protected AngleTolerance getMaxArrowAngle(Evaluation context) {
		// The arrow angle limit is the IndicatorOverview setting shared with the other table
		// layouts.
		return IndicatorOverview.maxArrowAngle.getValue(context);
	}
}
