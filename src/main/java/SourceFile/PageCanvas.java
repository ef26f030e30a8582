/*
 * Swing component that draws an AnnotatedPageView and feeds it mouse input. Painting is delegated
 * to page.paintPage, and the preferred size always comes from page.viewSize. The constructor
 * installs one PageMouseHandler for click, wheel and motion events and keeps it in
 * page.mouseListener; swapMouseListeners replaces a handler in all three roles.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.MouseAdapter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class PageCanvas extends JComponent
{
	final AnnotatedPageView page;

	PageCanvas(final AnnotatedPageView page)
	{
		super();
		this.page = page;

		// No handler is installed when running headless, or when the mode edits annotations but
		// page.source is null; NO_ANNOTATIONS and META_INFO get a handler either way.
		if (GraphicsEnvironment.isHeadless() || page.mode != AnnotationMode.NO_ANNOTATIONS && page.mode != AnnotationMode.META_INFO && page.source == null)
			return;

		page.mouseListener = new PageMouseHandler(page, getToolkit().createCustomCursor(new ImageIcon("").getImage(), new Point(0, 0), "No Cursor"));
		addMouseListener(page.mouseListener);
		addMouseWheelListener(page.mouseListener);
		addMouseMotionListener(page.mouseListener);
	}

	

	void swapMouseListeners(final MouseAdapter mlOld, final MouseAdapter mlNew)
	{
		removeMouseListener(mlOld);
		removeMouseWheelListener(mlOld);
		removeMouseMotionListener(mlOld);

		addMouseListener(mlNew);
		addMouseWheelListener(mlNew);
		addMouseMotionListener(mlNew);
	}

	@Override
	protected void paintComponent(final Graphics g)
	{
		page.paintPage((Graphics2D) g);
	}

	@Override
	public Dimension getPreferredSize()
	{
		return page.viewSize;
	}

	@Override
	public void setPreferredSize(final Dimension preferredSize)
	{
		super.setPreferredSize(preferredSize);
	}
}
