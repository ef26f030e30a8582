/*
 * Label showing one resource image scaled to fill it. Zero minimum and preferred sizes leave its
 * bounds to the layout, and invalidate reloads the icon once the size, rounded down to multiples
 * of 6, has changed.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;

public class LogoLabel extends JLabel {
  private final String resourceName;
  private Dimension lastSize = new Dimension(0, 0);
  private static final Dimension EMPTY_SIZE = new Dimension(0, 0);

  public LogoLabel(String resourceName) {
    this.resourceName = resourceName;
    setBackground(Color.RED);
    setOpaque(true);
    setFocusable(false);
  }

  @Override
  public Dimension getMinimumSize() {
    return EMPTY_SIZE;
  }

  @Override
  public Dimension getPreferredSize() {
    return EMPTY_SIZE;
  }

  @Override
  public void invalidate() {
    Dimension size = getSize();
    if (size.height > 50 && size.width > 30) {
      int h = size.height;
      h = h - (h % 6);
      int w = size.width;
      w = w - (w % 6);
      // A threshold of 5, just below the step of 6, means any change of the rounded size reloads
      // the icon: 333x125 gives 330x120.
      if (Math.abs(lastSize.width - w) > 5 || Math.abs(lastSize.height - h) > 5) {
        lastSize = new Dimension(w, h);
        setIcon(IconLoader.loadIconSized(resourceName, lastSize));
      }
    }
    super.invalidate();
  }
}
