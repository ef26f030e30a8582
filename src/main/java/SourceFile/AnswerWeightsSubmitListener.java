/*
 * Apply handler of the weights dialog. It runs the dialog's action, logs a DataException as
 * severe, and then refreshes the weights panel whether or not the action failed.
 */
package SourceFile;

import java.util.logging.Level;

class AnswerWeightsSubmitListener implements SubmitListener3
{
	final AnswerWeightsView view;

	AnswerWeightsSubmitListener(AnswerWeightsView view)
	{
		this.view = view;
	}

	@Override
	public void submitted()
	{
		try
		{
			view.weightsDialog.getAction().execute();
		}
		catch (DataException e1)
		{
			AnswerWeightsView.LOGGER.log(Level.SEVERE,"",e1);
		}
		view.weightsModel.refresh();
	}
}
