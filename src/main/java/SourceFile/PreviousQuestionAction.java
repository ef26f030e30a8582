/*
 * Swing action that steps to the question before the selected one when the panel reports one
 * exists, taking its zoom state from the new index.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PreviousQuestionAction extends AbstractAction
{
	PreviousQuestionAction(RecoPanel p)
	{
		super();
		panel = p;
	}

	final RecoPanel panel;


	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(panel.hasPreviousQuestion())
		{
			int index = panel.getSelectedQuestionIndex() - 1;

			panel.goToQuestion(index, ZoomState.fromValue(index), true);
		}
	}
}
