/*
 * Swing component that draws a list of RatingRange bands inside a thin frame. When dialogs are
 * suppressed, it also builds an HTML tooltip listing each range's numbers. Ranges added through
 * addRating are painted in insertion order, so later ones draw over earlier ones. paintComponent
 * hands each range the left margin, the full height and the usable width, then draws the grid
 * lines on top.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

public class RatingBarView extends JComponent
{
  /** rating ranges to paint */
  protected List<RatingRange> ratings = new LinkedList<>();

  public RatingRange addRating(double min, double avg, double max, Color color, boolean top, String label)
  {
    RatingRange rr = new RatingRange(color, min, avg, max, top, label);

    ratings.add(rr);
    return rr;
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    if (g instanceof Graphics2D)
    {
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setStroke(new BasicStroke(1f));
    }

    g.setFont(UiConstants.PLAIN_FONT_12);
    Dimension size = getSize();
    // 10 px of margin in total: 5 px on the left, and since width is size.width - 10, the bar also
    // ends 5 px before the right edge.
    int rMargin = 10;
    int lMargin = rMargin / 2;

    int width = size.width - rMargin;

    StringBuilder sb = new StringBuilder("<html>");

    for (RatingRange rr : ratings)
    {
      rr.paint(g, lMargin, size.height, width);

      if (SwingHelpers.getSuppressDialogs())
      {
        sb.append(rr.label).append(": ");
        // -1 marks an unset weak bound, so it is left out of the tooltip.
        if (rr.weakMin != -1)
        {
          sb.append(Stuff.formatNumber(rr.weakMin)).append(" -- ");
        }
        sb.append(Stuff.formatNumber(rr.min)).append(" -- ").append(Stuff.formatNumber(rr.avg)).append(" -- ").append(Stuff.formatNumber(rr.max));
        if (rr.weakMax != -1)
        {
          sb.append(" -- ").append(Stuff.formatNumber(rr.weakMax));
        }
        sb.append("<br/>");
      }
    }

    drawGridLines(g, lMargin, 0, width, size.height);

    if (SwingHelpers.getSuppressDialogs())
    {
      sb.append("</html>");
      // The tooltip text is rebuilt on every repaint, so it always matches the ranges currently
      // held.
      setToolTipText(sb.toString());
    }
  }

  private static void drawGridLines(Graphics g, int x, int y, int width, int height)
  {
    // vertical lines at both ends, horizontal line through the middle

    g.drawLine(x, y, x, y + height);
    g.drawLine(x + width, y, x + width, y + height);

    g.drawLine(x, y + height / 2, x + width, y + height / 2);

  }

  @Override
  public Dimension getPreferredSize()
  {
    Dimension d = super.getPreferredSize();
    // Fixed 25 px height with the superclass's width; RatingRange splits that height into two 11
    // px bands around the middle grid line.
    d.height = 25;
    return d;
  }

}
