/*
 * Component listener that enlarges MainFrame back to its windowSize whenever a resize makes it
 * narrower or shorter.
 */
package SourceFile;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class WindowResizeListener extends ComponentAdapter
{
	final MainFrame window;

	WindowResizeListener(MainFrame window)
	{
		this.window = window;
	}

	/**
	 * Each dimension is clamped on its own; e.g. 900x800 against 976x759 becomes 976x800.
	 */
	@Override public void componentResized(final ComponentEvent e)
	{
		int width = window.getWidth(), height = window.getHeight();
		boolean hasChanged = false;
		if (width < window.windowSize.width)
		{
			hasChanged = true;
			width = window.windowSize.width;
		}
		if (height < window.windowSize.height)
		{
			hasChanged = true;
			height = window.windowSize.height;
		}
		if (hasChanged)
			window.setSize(width, height);
	}
}
