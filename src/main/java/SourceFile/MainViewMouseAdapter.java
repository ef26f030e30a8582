/*
 * Mouse listener that switches the panel to MAIN view on every click; a double or further click
 * calls onClose first.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MainViewMouseAdapter extends MouseAdapter
{
	MainViewMouseAdapter(RecoPanel p)
	{
		super();
		panel = p;
	}

	final RecoPanel panel;


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		if(e.getClickCount() > 1)
		{
			panel.onClose();
		}
		panel.setViewMode(ViewMode.MAIN);
	}
}
