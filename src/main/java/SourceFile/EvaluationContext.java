package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the statistics of an evaluation from its data source.
 * Read-only.
 */
public abstract class EvaluationContext
{
	@NotNull
	protected abstract EvaluationDataSource getSource();
	protected abstract Evaluation getEvaluation();

	/**
	 * Each getter asks the source again for the current evaluation, so values reflect the source
	 * at call time and are not cached.
	 */
	public int getValidCountTotal() {
		return getSource().getTotalCount(getEvaluation());
	}
	public int getAnswerCount() {
		return getSource().getAnswerCount(getEvaluation());
	}
	/**
	 * The number of responses, same as {@link #getAnswerCount()}.
	 */
	public int getResponseCount() {
		return getAnswerCount();
	}
	public int getValidCount() {
		return getSource().getValidCount(getEvaluation());
	}
	public int getMissingCount() {
		return getSource().getMissingCount(getEvaluation());
	}
	/**
	 * The calculation and census version also come from the source for each call, not from the
	 * evaluation data.
	 */
	public IndicatorCalculation getCalculation() {
		return getSource().getCalculation(getEvaluation());
	}
	public CensusVersion getCensusVersion() {
		return getSource().getCensusVersion(getEvaluation());
	}

	/**
	 * The indicator scale and the steps of arrow and color field come from the evaluation's
	 * indicator settings, see {@link IndicatorOverview}.
	 */
	public int getMinScale() {
		return IndicatorOverview.getInstance().getWorstValue(getEvaluation());
	}
	public int getMaxScale() {
		return IndicatorOverview.getInstance().getBestValue(getEvaluation());
	}
	/**
	 * Same as {@link #getMinScale()}.
	 */
	public int getScaleMin() {
		return getMinScale();
	}
	/**
	 * Same as {@link #getMaxScale()}.
	 */
	public int getScaleMax() {
		return getMaxScale();
	}
	public int getArrowSteps() {
		return IndicatorOverview.getInstance().getArrowSteps(getEvaluation());
	}
	public int getColorSteps() {
		return IndicatorOverview.getInstance().getColorSteps(getEvaluation());
	}
	/**
	 * The number of divisions a deviation is shown in, one per step of the color field, see
	 * {@link #getColorSteps()}.
	 */
	public int getPrecision() {
		return getColorSteps();
	}
	/**
	 * The index of the first division a deviation is ranked into, see
	 * {@link IndicatorStyle#indexForValue(double, int, CensusVersion)}: divisions count from 0.
	 */
	public int getStart() {
		return 0;
	}
	/**
	 * The index of the last division a deviation is ranked into, one less than
	 * {@link #getPrecision()}.
	 */
	public int getEnd() {
		return getPrecision() - 1;
	}
	/**
	 * Same as {@link #getCensusVersion()}: how the divisions of a deviation are cut.
	 */
	public CensusVersion getDisplayMode() {
		return getCensusVersion();
	}

	@NotNull
	public abstract BaseEvalData getEvalData();

	/**
	 * The indicator value cache is keyed by course, person, date and counts, not by filter or data
	 * layer, so it is used only for the unfiltered data of the default layer.
	 */
	public CacheSettings getCacheSettings() {
		BaseEvalData evalData = getEvalData();
		return new CacheSettings(evalData.hasData(true) || evalData.getVoteFilter() != DataSourceType.DEFAULT);
	}

	/**
	 * Whether the indicator values of a context bypass the indicator's value cache.
	 */
	public static final class CacheSettings {
		private final boolean disabled;

		CacheSettings(boolean disabled) {
			this.disabled = disabled;
		}

		public boolean isDisabled() {
			return disabled;
		}
	}
}
