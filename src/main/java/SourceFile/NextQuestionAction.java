/*
 * Swing action that moves to the next question at question zoom when the panel reports one exists.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NextQuestionAction extends AbstractAction
{
	NextQuestionAction(RecoPanel p)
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
		if(panel.hasNextQuestion())
		{
			int index;

			// With no selection (a negative index), it starts at the first question, index 0.
			if(panel.getSelectedQuestionIndex() < 0)
			{
				index = 0;
			}
			else
				index = panel.getSelectedQuestionIndex() + 1;

			panel.goToQuestion(index, ZoomState.QUEST_ZOOM, true);
		}
	}
}
