/*
 * Component listener that makes the panel refresh its image each time the watched component is
 * resized.
 */
package SourceFile;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeRefreshAdapter extends ComponentAdapter
{
	ResizeRefreshAdapter(RecoPanel p)
	{
		super();
		panel = p;
	}

	final RecoPanel panel;


	/**
	 * Invoked when the component's size changes.
	 */
	@Override
	public void componentResized(ComponentEvent e)
	{
		panel.refreshImage();
	}
}
