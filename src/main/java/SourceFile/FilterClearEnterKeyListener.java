/*
 * Runs the clear callback when Enter is typed in the filter field, but only while panel.ready is
 * true.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FilterClearEnterKeyListener extends KeyAdapter
{
	final ValueChangeListener clearAction;
	final RecoCorrectionPanel panel;

	FilterClearEnterKeyListener(RecoCorrectionPanel panel, ValueChangeListener clearAction)
	{
		this.panel = panel;
		this.clearAction = clearAction;
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		if(panel.ready && e.getKeyChar() == '\n')
		{
			clearAction.valueChanged();
		}
	}
}
