/*
 * Shows the product info text in a dialog owned by the about dialog, but only when the click count
 * is exactly 2, so single and triple clicks do nothing.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AboutDialogMouseListener extends MouseAdapter
{
	final AboutDialog dialog;

	AboutDialogMouseListener(AboutDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(final MouseEvent e)
	{
		if (e.getClickCount() == 2)
		{
			SwingHelpers.showDialogOwned("Detailinformationen", ProductInfo.getInfoText(),
					true, dialog);
		}
	}
}
