/*
 * Runs the filter callback when Enter is typed, only while panel.ready is true. createExtraPanel
 * attaches it to the filter field.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FilterEnterKeyListener extends KeyAdapter
{
	final ValueChangeListener onEnter;
	final RecoCorrectionPanel panel;

	FilterEnterKeyListener(RecoCorrectionPanel panel, ValueChangeListener onEnter)
	{
		this.panel = panel;
		this.onEnter = onEnter;
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		if(panel.ready && e.getKeyChar() == '\n')
		{
			onEnter.valueChanged();
		}
	}
}
