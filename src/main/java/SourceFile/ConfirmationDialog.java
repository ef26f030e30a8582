/*
 * Dialog built on ZensusDialog that supplies its own title and content. confirmed is cleared in
 * onShow and set in validateInput, which always accepts the input. isConfirmed therefore reflects
 * only the latest showing.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

import net.miginfocom.layout.LC;

/**
 * Modal dialog that shows a message and asks the user to confirm it with OK or to cancel.
 */
class ConfirmationDialog extends ZensusDialog
{
	private final String message;
	private final String title;
	private boolean confirmed;

	/**
	 * @param message text shown in the dialog; HTML is allowed
	 * @param title   window title
	 */
	public ConfirmationDialog(String message, String title)
	{
		super(title);
		this.message = message;
		this.title = title;
	}

	@Override
	public String createTitle()
	{
		return title;
	}

	@Override
	public JComponent createContent()
	{
		// wrapAfter(1) puts every added component on a row of its own; here that is the single
		// message label.
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
		panel.add(GuiFactory.createLabel2(message));
		return panel;
	}

	/**
	 * Only OK confirms; closing or cancelling the dialog leaves it unconfirmed.
	 */
	@Override
	public boolean validateInput()
	{
		confirmed = true;
		return true;
	}

	@Override
	public void onShow()
	{
		confirmed = false;
	}

	/**
	 * @return true if the user closed the dialog with OK the last time it was shown
	 */
	public boolean isConfirmed()
	{
		return confirmed;
	}
}
