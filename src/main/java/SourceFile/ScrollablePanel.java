/*
 * JPanel laid out with MigLayout that serves as a scrollable view. Every constructor ends in the
 * MigLayout one, which sets default insets, adds debug aids when FINER logging is on, and makes
 * the panel opaque with the default dialog background. Inside a viewport the panel stretches to
 * fill space larger than its preferred size and scrolls otherwise; width tracking can be fixed
 * with setTracksWidth.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ScrollablePanel
    extends JPanel implements Scrollable
{
    private static final Logger LOGGER = Logger.getLogger(ScrollablePanel.class.getName());
    /**
     * Null means width tracking is derived from the viewport; a value set through setTracksWidth
     * overrides that.
     */
    private Boolean tracksWidth;

    public ScrollablePanel()
    {
        this(new LC(), null, null);
    }

    public ScrollablePanel(LC lc)
    {
        this(lc, null, null);
    }

    public ScrollablePanel(LC lc, AC colDefs)
    {
        this(lc, colDefs, null);
    }

    public ScrollablePanel(LC lc, AC colDefs, AC rowDefs)
    {
        this(new MigLayout(lc, colDefs, rowDefs));
    }

    public ScrollablePanel(MigLayout layout)
    {
        setLayout(layout);
        // When the constraints are not an LC, the insets and debug settings below are left alone.
        Object lc = layout.getLayoutConstraints();
        if (!(lc instanceof LC))
        {
            lc = null;
        }
		// Without explicit insets, every side gets an inset of 3.
		if (lc != null && ((LC) lc).getInsets() == null)
			((LC) lc).insetsAll("3");

		// With FINER logging, MigLayout redraws its debug outlines every second and a marker label
		// is pinned to the bottom-right corner at index 0.
		if (LOGGER.isLoggable(Level.FINER)) {
			if (lc != null)
				((LC) lc).setDebugMillis(1000);

			add(new JLabel("ZP"),
					new CC().pos("(visual.x2-pref)", "(visual.y2-pref)"),
					0);
		}

		setOpaque(true);
		setBackground(AbstractDialog.defaultBackground());
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	public void setTracksWidth(boolean tracksWidth)
	{
		this.tracksWidth = tracksWidth;
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
			int direction)
	{
		switch (orientation)
		{
			case SwingConstants.HORIZONTAL:
				// One unit step is a tenth of the visible extent, e.g. 40 pixels for a view 400
				// pixels high. A block step is the whole visible extent.
				return visibleRect.width / 10;
			case SwingConstants.VERTICAL:
				return visibleRect.height / 10;
			default:
				throw new IllegalArgumentException("Invalid orientation: " + orientation);
		}
	}

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        switch (orientation)
        {
            case SwingConstants.HORIZONTAL:
                return visibleRect.width;
            case SwingConstants.VERTICAL:
                return visibleRect.height;
            default:
                throw new IllegalArgumentException("Invalid orientation: " + orientation);
        }
    }

    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        // An explicit setting wins. Otherwise the panel is stretched only when the viewport is
        // wider than its preferred width, so a narrower viewport scrolls horizontally.
        if (tracksWidth != null)
        {
            return tracksWidth;
        }
        Container p = SwingUtilities.getUnwrappedParent(this);
        return (p instanceof JViewport)
                && (p.getWidth() > getPreferredSize().width);
    }

    @Override
    public boolean getScrollableTracksViewportHeight()
    {
        // Same rule for height: stretch only when the viewport is taller than the preferred
        // height, otherwise scroll.
        Container p = SwingUtilities.getUnwrappedParent(this);
        return (p instanceof JViewport)
                && (p.getHeight() > getPreferredSize().height);
    }
}
