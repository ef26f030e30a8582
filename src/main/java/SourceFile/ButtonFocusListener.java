/*
 * Keeps an icon button enabled only while the watched component or the button itself holds focus,
 * and switches the button's tooltip between the enabled and disabled texts.
 */
package SourceFile;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class ButtonFocusListener implements FocusListener
{
	final IconButton button;
	ButtonFocusListener(final CustomLayoutPanel parent, final IconButton button)
	{
		this.button=button;
	}
	@Override
	public void focusGained(final FocusEvent e)
	{
		this.button.setEnabled(true);
		this.button.setToolTipText(Messages.getString("qponlinelayoutview.customlayoutimagebutton.enabled.tt",
			new Object[0]));
	}
	@Override
	public void focusLost(final FocusEvent e)
	{
		// When focus moves onto the button itself, it stays enabled, so the click that moved focus
		// there can still reach it.
		if(e.getOppositeComponent()!=this.button)
		{
			this.button.setEnabled(false);
			this.button.setToolTipText(Messages.getString("qponlinelayoutview.customlayoutimagebutton.disabled.tt",
				new Object[0]));
		}
	}
}
