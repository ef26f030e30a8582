package SourceFile;

/**
 * The settings of an evaluation that the indicator views are drawn with: the scale's worst and
 * best value, the number of colour and arrow steps, and how the indicator values are calculated.
 */
public interface IndicatorSettingsProvider
{
	/**
	 * The number that stands for the worst rating in the evaluation.
	 */
	int getWorstValue(Evaluation evaluation);

	/**
	 * The number that stands for the best rating in the evaluation.
	 */
	int getBestValue(Evaluation evaluation);

	/**
	 * The number of colour steps between the best and the worst value.
	 */
	int getColorSteps(Evaluation evaluation);

	/**
	 * The number of arrow positions between the best and the worst value, both included.
	 */
	int getArrowSteps(Evaluation evaluation);

	/**
	 * How the indicator values are averaged.
	 */
	IndicatorCalculation getAverageType(Evaluation evaluation);

	/**
	 * The method that places the colour field and the arrow.
	 */
	CensusVersion getVizVersion(Evaluation evaluation);
}
