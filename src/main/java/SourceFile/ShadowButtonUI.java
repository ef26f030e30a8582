/*
 * Paints ImageButtons as a flat rectangle inside a soft gradient shadow, filled by button state,
 * with an optional 2 px border, then lets BasicButtonUI paint the icon and text on top. Shadow
 * alpha, corner size and border color are fixed per instance, so one instance serves many buttons,
 * as in MainScreen.
 */
package SourceFile;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

import org.jetbrains.annotations.NotNull;

public class ShadowButtonUI extends BasicButtonUI {
  /**
   * Read from the theme once when the class loads, so the theme must exist by then; later theme
   * changes are not seen.
   */
  private static final Color accentColor = Application.getTheme().getAccentColor();
  private final Color borderColor;
  private final int radius;
  private final Stroke stroke;
  private static final float[] gradientFractions = new float[]{0, 1};
  private final Color[] gradientColors;
  private static final Color disabledColor = new Color(196, 197, 197);
  private final Color shadowColor;
  private final Color transparentColor;

  public ShadowButtonUI(Color borderColor, int radius, int shadowAlpha) {
    this.borderColor = borderColor;
    this.radius = radius;
    stroke = new BasicStroke(2f);
    // Alpha runs from 0 (invisible) to 255, and Color rejects values outside that range; the
    // corner gradients fade from this color to fully transparent.
    shadowColor = new Color(0, 0, 0, shadowAlpha);
    transparentColor = new Color(0, 0, 0, 0);
    gradientColors = new Color[]{shadowColor, transparentColor};
  }

  @Override
  public void update(Graphics g, JComponent c) {
    // Works only on an ImageButton; any other component fails the cast.
    ImageButton b = (ImageButton) c;

    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g2.setStroke(stroke);

    double d = 1;
    double shadowSize = (double) (radius) / 2;
    double shadowEndDiff = (double) radius * 2;
    int width = b.getWidth();
    int height = b.getHeight();
    // The shadow frames the button inset by radius on every side, in bands radius wide: for radius
    // 6 and a 100x80 button, the frame spans x 6..94 and y 6..74, and the bands reach the button's
    // edges.
    paintShadow(g2, radius, radius, width - shadowEndDiff, height - shadowEndDiff, radius);

    Color bg;
    Color fg;
    // Disabled wins over every other state; pressed or armed beats selected or rollover.
    if (!b.isEnabled()) {
      bg = getDisabledColor();
      fg = Color.BLACK;
    }
    else {
      ButtonModel model = b.getModel();

      if (model.isPressed() || model.isArmed()) {
        bg = getAccentColor();
        fg = Color.WHITE;
      }
      else if (model.isSelected() || model.isRollover()) {
        bg = getSelectedColor();
        fg = Color.WHITE;
      }
      else {
        bg = Color.WHITE;
        fg = getAccentColor();
      }

    }
    // The foreground is set here so that paint, below, draws the text in the state's color.
    b.setForeground(fg);
    g2.setColor(bg);
    // The fill starts at half the radius and ends where the right and bottom bands begin: for
    // radius 6 and width 100 it spans x 3..94, covering half the left and top shadow.
    g2.fill(new Rectangle2D.Double(shadowSize, shadowSize, width - shadowSize - radius, height - shadowSize - radius));

    if (borderColor != null) {
      g2.setColor(borderColor);
      // The border lies one pixel inside the fill on each side, x 4..93 in the same example.
      g2.draw(new Rectangle2D.Double(shadowSize + d, shadowSize + d, width - 2 - shadowSize - radius, height - 2 - shadowSize - radius));
    }

    // Icon and text are painted last so they sit above the background; this method takes the place
    // of ComponentUI.update, so that method's fill for opaque components does not happen.
    paint(g, c);
  }

  Color getAccentColor() {
    return accentColor;
  }

  @NotNull
  Color getDisabledColor() {
    return disabledColor;
  }

  @NotNull
  Color getSelectedColor() {
    return UiConstants.SELECTION_COLOR;
  }

  /** Paints a soft shadow around the rectangle given by its position and size. */
  private void paintShadow(Graphics2D g2, double x1, double y1, double x2, double y2, double size) {
    // x2 and y2 arrive as width and height and become the right and bottom edges.
    x2 = x1 + x2;
    y2 = y1 + y2;
    {
      // Left line
      g2.setPaint(new GradientPaint(new Point2D.Double(x1, y1), shadowColor, new Point2D.Double(x1 - size, y1), transparentColor));
      g2.fill(new Rectangle2D.Double(x1 - size, y1, size, y2 - y1));

      // Right line
      g2.setPaint(new GradientPaint(new Point2D.Double(x2, y1), shadowColor, new Point2D.Double(x2 + size, y1), transparentColor));
      g2.fill(new Rectangle2D.Double(x2, y1, size, y2 - y1));

    }
    {
      // Top line
      g2.setPaint(new GradientPaint(new Point2D.Double(x1, y1), shadowColor, new Point2D.Double(x1, y1 - size), transparentColor));
      g2.fill(new Rectangle2D.Double(x1, y1 - size, x2 - x1, size));

      // Bottom line
      g2.setPaint(new GradientPaint(new Point2D.Double(x1, y2), shadowColor, new Point2D.Double(x1, y2 + size), transparentColor));
      g2.fill(new Rectangle2D.Double(x1, y2, x2 - x1, size));
    }
    {
      // Upper Left corner
      g2.setPaint(new RadialGradientPaint(new Rectangle2D.Double(x1 - size, y1 - size, size + size, size + size), gradientFractions, gradientColors, MultipleGradientPaint.CycleMethod.NO_CYCLE));
      g2.fill(new Rectangle2D.Double(x1 - size, y1 - size, size, size));

      // Upper Right corner
      g2.setPaint(new RadialGradientPaint(new Rectangle2D.Double(x2 - size, y1 - size, size + size, size + size), gradientFractions, gradientColors, MultipleGradientPaint.CycleMethod.NO_CYCLE));
      g2.fill(new Rectangle2D.Double(x2, y1 - size, size, size));

      // Lower left corner
      g2.setPaint(new RadialGradientPaint(new Rectangle2D.Double(x1 - size, y2 - size, size + size, size + size), gradientFractions, gradientColors, MultipleGradientPaint.CycleMethod.NO_CYCLE));
      g2.fill(new Rectangle2D.Double(x1 - size, y2, size, size));

      // Lower right corner
      g2.setPaint(new RadialGradientPaint(new Rectangle2D.Double(x2 - size, y2 - size, size + size, size + size), gradientFractions, gradientColors, MultipleGradientPaint.CycleMethod.NO_CYCLE));
      g2.fill(new Rectangle2D.Double(x2, y2, size, size));
    }
  }
}
