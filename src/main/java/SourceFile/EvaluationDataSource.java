package SourceFile;

/**
 * A data source for evaluation statistics (e.g. answer counts).
 */
public interface EvaluationDataSource
{
	/**
	 * Every count is per evaluation. The context maps getValidCountTotal onto getTotalCount.
	 */
	int getAnswerCount(Evaluation evaluation);
	int getTotalCount(Evaluation evaluation);
	int getValidCount(Evaluation evaluation);
	int getMissingCount(Evaluation evaluation);
	IndicatorCalculation getCalculation(Evaluation evaluation);
	CensusVersion getCensusVersion(Evaluation evaluation);
}
