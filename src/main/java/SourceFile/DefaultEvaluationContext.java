/*
 * Holds a data source, an evaluation and its evaluation data fixed at construction and hands them
 * to the getters EvaluationContext calls, so every statistic it offers is read from that source
 * for that evaluation.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a data source, an evaluation and its evaluation data.
 * Read-only.
 */
public class DefaultEvaluationContext
		extends EvaluationContext
{
    @NotNull
	private Evaluation evaluation;

    @NotNull
	private EvaluationDataSource source;

    @NotNull
    private BaseEvalData evalData;

    public DefaultEvaluationContext(@NotNull EvaluationDataSource source, @NotNull Evaluation evaluation, @NotNull BaseEvalData evalData)
	{
		this.evaluation = evaluation;
		this.source = source;
        this.evalData = evalData;
    }

	@Override
	@NotNull
	protected EvaluationDataSource getSource()
	{
		return source;
	}

	@Override
	@NotNull
	protected Evaluation getEvaluation()
	{
		return evaluation;
	}

    @NotNull
    @Override
    public BaseEvalData getEvalData()
    {
        return evalData;
    }
}
