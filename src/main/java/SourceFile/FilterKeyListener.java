/*
 * Re-applies the table filter when Enter is typed in the filter text field, by calling the panel's
 * onTextChanged.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FilterKeyListener extends KeyAdapter
{
	final FullTextFilterPanel panel;

	FilterKeyListener(FullTextFilterPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void keyTyped(final KeyEvent e)
	{
		if (e.getKeyChar() == '\n')
		{
			panel.onTextChanged();
		}
	}
}
