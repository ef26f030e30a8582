/*
 * Chains two queued tasks. CountUnscoredFreetextTask counts the unscored free texts across the
 * list. Its finish listener asks whether to score them as zero, but only when the count is above
 * zero, and then queues MarkAllCorrectedTask with that answer. When that task finishes, any
 * collected failure messages are shown together in one HTML dialog, and the panel's selection and
 * page list are refreshed either way.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

class MarkAllPagesCorrectedAction extends AbstractAction
{
	final RecoCorrectionPanel panel;

	MarkAllPagesCorrectedAction(RecoCorrectionPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		CountUnscoredFreetextTask cuft = new CountUnscoredFreetextTask(panel);
		cuft.setFinishedListener(() ->
		{
			boolean unscoredToZero = false;
			// With a count of 0 no dialog appears, and the free texts are left unscored.
			if(cuft.unscoredCount > 0)
			{
				unscoredToZero = SwingHelpers.showConfirmDialog(
					Messages.getString("reco.ti.handle.unscored.freetext"),
					Messages.getString("reco.it.handle.unscored.freetext", cuft.unscoredCount));
			}

			MarkAllCorrectedTask ma = new MarkAllCorrectedTask(panel, unscoredToZero);
			ma.setFinishedListener(() ->
			{
				List<String> messages = ma.getFailureMessages();
				if(!messages.isEmpty())
				{
					StringBuffer messageBody = new StringBuffer();
					messageBody.append("<html>");
					messageBody.append("<h2>");
					messageBody.append(Messages.getString("reco.er.can.not.mark.all.pages.as.corrected"));
					messageBody.append("</h2>");
					messageBody.append("<ul>");

					// Each message already carries its own list item markup, so the messages are
					// appended with no separator.
					for (String content : messages)
					{
						messageBody.append(content);
					}

					messageBody.append("</ul>");
					messageBody.append("</h2>");
					messageBody.append("</html>");

					GuiFactory.showTitledDialog(Messages.getString("generic.note"), messageBody.toString());
				}

				panel.refreshSelection();
				panel.pageList.repaint();
			});
			ActionRunner.enqueueAction(ma);
		});
		ActionRunner.enqueueAction(cuft);
	}
}
