package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Listener invoked when the details button gets pressed.
 *
 */
class DetailsButtonListener
		implements ActionListener
{
	/**
	 * The scroll pane shown in the message dialog; the same one is reused on every press.
	 */
	final JScrollPane pane;
	final AbstractSummaryStep step;

	DetailsButtonListener(AbstractSummaryStep summaryStep, JScrollPane detailPane)
	{
		this.step = summaryStep;
		this.pane = detailPane;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// plain message without icon showing the details
		JOptionPane.showMessageDialog(step.contentPanel, pane, "Details",
				JOptionPane.PLAIN_MESSAGE);
	}
}
