/*
 * Toolbar handler that loads the first selected item into the shared weights dialog through
 * validateQuestion and then shows the dialog.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnswerWeightsActionListener implements ActionListener
{
	final AnswerWeightsView view;

	AnswerWeightsActionListener(AnswerWeightsView view)
	{
		this.view = view;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (view.copyValue(true))
		{
			return;
		}
		// Assumes at least one item is selected and uses only the first one.
		Item<?> elementNode = view.getSelectedItems().get(0);

		MultipleChoiceQuestion clone = elementNode.self();
		// When self() yields null, the action ends without opening the dialog.
		if (null == clone)
		{
			return;
		}

		view.weightsDialog.validateQuestion(clone);
		view.weightsDialog.setVisible(true);
	}
}
