/*
 * Square Swing icon, fontSize pixels on each side, that draws an anti-aliased sort arrow pointing
 * down when descending and up when ascending. The arrow shrinks by a factor of 0.8 for each step
 * of depth, so keys further down the sort order get smaller arrows.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

class SortArrowIcon implements Icon {
  private boolean descending;

  private int size;

  private int depth;

  public SortArrowIcon(boolean descending, int fontSize, int depth) {
    this.descending = descending;
    this.size = fontSize;
    this.depth = depth;
  }

    Color color = Color.DARK_GRAY;
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Arrows of lower-priority sort keys are drawn smaller
        int dx = (int) (size / 2.0 * Math.pow(0.8, this.depth));
        int dy = descending ? dx : -dx;
        int shiftYBy = descending ? -dy : 0;
        // The descending arrow's apex lies below its base, so it is moved up by dx; both arrows
        // then have their lowest point five sixths of the way down the icon.
        y = y + 5 * size / 6 + shiftYBy;
        // The second copy of each slanted edge is drawn one pixel further toward the apex to
        // thicken the stroke.
        int shift = descending ? 1 : -1;
        g.translate(x, y);

        g.setColor(color.darker());
        g.drawLine(dx / 2, dy, 0, 0);
        g.drawLine(dx / 2, dy + shift, 0, shift);
        g.setColor(color.brighter());
        g.drawLine(dx / 2, dy, dx, 0);
        g.drawLine(dx / 2, dy + shift, dx, shift);

        if (descending) {
            g.setColor(color.darker().darker());
        } else {
            g.setColor(color.brighter().brighter());
        }
        g.drawLine(dx, 0, 0, 0);

        g.setColor(color);
        // Undoes the translation so the caller's Graphics origin is left as it was.
        g.translate(-x, -y);
    }

  @Override
  public int getIconWidth() {
    return this.size;
  }

  @Override
  public int getIconHeight() {
    return this.size;
  }
}
