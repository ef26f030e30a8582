/*
 * A ReturnRateTask2 for the return-rate view that reports itself as not cancelable.
 */
package SourceFile;

class ReturnRateTask extends ReturnRateTask2
{
	ReturnRateTask(ReturnRateView view, Evaluation evaluation, SurveyProvider2 surveyProvider2)
	{
		super(evaluation, surveyProvider2);
	}

	@Override
	public boolean cancelable()
	{
		return false;
	}
}
