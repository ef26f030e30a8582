/*
 * Asks the summary step for its detail text, then hands it to showDetails through
 * SwingUtilities.invokeLater, so the pane and button update on the event dispatch thread.
 */
package SourceFile;

import javax.swing.SwingUtilities;

/**
 * Task to generate html code in background
 *
 */
class SummaryTask
		extends ActionTask
{
	final AbstractSummaryStep step;

	SummaryTask(AbstractSummaryStep summaryStep)
	{
		this.step = summaryStep;
	}

	@Override
	public void execute()
	{
		String details = step.buildDetailsText(this);
		SwingUtilities.invokeLater(()->step.showDetails(details));
	}

	@Override
	public String getName()
	{
		return "Erzeuge detaillierte Zusammenfassung";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}
}
