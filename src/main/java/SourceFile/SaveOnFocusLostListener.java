/*
 * Focus listener that saves the whole layout of its panel whenever the watched component loses
 * focus.
 */
package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SaveOnFocusLostListener extends FocusAdapter
{
	final CustomLayoutPanel panel;

	SaveOnFocusLostListener(final CustomLayoutPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void focusLost(final FocusEvent fe)
	{
		panel.saveLayout();
	}
}
