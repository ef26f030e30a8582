/*
 * Paints a colored badge, a circle at the left joined to a bar across the lower half, with an
 * image drawn on top; MainScreen places one above each group of buttons.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JLabel;

class ColorBadgeLabel extends JLabel {
  private final Color badgeColor;
  private final Image image;

  public ColorBadgeLabel(Color badgeColor, String imageResource, Dimension imageSize) {
    image = IconLoader.loadImageSized(imageResource, imageSize);
    this.badgeColor = badgeColor;
  }

  @Override
  protected void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Dimension size = getSize();
    g2d.setColor(badgeColor);
    // The circle's diameter is the height plus 10: a 50 px high label gives 60, so the circle and
    // the bar, which covers y 30 to 60, both run past the bottom edge.
    int x = size.height + 10;
    g2d.fillRect(0, x/2, size.width, x/2);
    g2d.fillOval(0,0, x, x);
    g2d.drawImage(image, 15, 10, null);
  }
}
