/*
 * Runnable that scrolls the canvas to the pending target once and then clears it, so repeated runs
 * do nothing until setTarget is called again.
 */
package SourceFile;

import java.awt.Rectangle;

class ScrollToVisibleTask implements Runnable
{
	final AnnotatedPageView page;
	Rectangle target;

	ScrollToVisibleTask(final AnnotatedPageView page)
	{
		this.page = page;
	}

	@Override
	public void run()
	{
		if (target != null)
			page.canvas.scrollRectToVisible(target);
		target = null;
	}

	public void setTarget(final Rectangle target)
	{
		this.target = target;
	}
}
