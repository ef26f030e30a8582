package SourceFile;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextLayout;

/**
 * Holds one bar segment's value label; a yPos of 0 means no position has been set yet.
 */
class BarLabel {


  Graphics2D graphics;
  Rectangle bounds;
  int value;
  int x;
  int width;
  int bottomLimit;
  int baseY;
  int yPos;
  final HistogramRenderer4 owner;

  /**
   * @param graphics Graphics2D context to print to
   * @param bounds Rectangle of the area to be reserved for axis descriptions. This is used with the
   *   <code>x</code> value to make sure the string doesn't overflow the right edge of the area.
   * @param value value to be printed
   * 
   * @param x leftmost coordinate of the associated bar (to be used for horizontal placement of the value)
   * @param width height of the associated bar
   * @param bottomLimit maximum bar height in pixels, the lowest allowed label position
   * @param baseY y position of the top of this bar
   */
  public BarLabel(HistogramRenderer4 owner, Graphics2D graphics, Rectangle bounds, int value, int x, int width,
      int bottomLimit, int baseY) {
    this.owner = owner;
    this.yPos = 0;
    this.graphics = graphics;
    this.bounds = bounds;
    this.value = value;
    this.x = x;
    this.width = width;
    this.bottomLimit = bottomLimit;
    this.baseY = baseY;
  }

  protected void setYPosition(int yPos) {
    this.yPos = yPos;
  }

  /**
   * Draw the bar label ({@link #value}) at position ({@link #yPos}, {@link #x})
   */
  protected void draw() {
    // Zero values get no label, so empty segments stay unlabelled.
    if (value > 0) {
      FontMetrics fontMetrics = graphics.getFontMetrics();
      String text = owner.settings.getDecimalFormat(ColorKey.NUMBER_FORMATTER).format(value);
      TextLayout tl = new TextLayout(text, graphics.getFont(), graphics.getFontRenderContext());
      int labelX = owner.computeLabelX(x, fontMetrics, text, (int) bounds.getMaxX());
      // An explicit position from the caller overrides the computed one; 0 falls back to
      // computeYPosition.
      if (yPos == 0) {
        yPos = computeYPosition();
      }
      graphics.setColor(Color.BLACK);
      tl.draw(graphics, labelX, yPos);
    }
  }

  protected int getTextHeight() {
    String text = owner.settings.getDecimalFormat(ColorKey.NUMBER_FORMATTER).format(value);
    TextLayout tl = new TextLayout(text, graphics.getFont(), graphics.getFontRenderContext());
    return (int) tl.getBounds().getHeight();
  }

  /**
   * @return vertical position for the label. If no label should be printed on this bar, this
   *   method will return the default position (passed as {@link #yPos})
   */
  protected int computeYPosition() {
    int yPos = this.yPos;
    if (value > 0) {
      int textHeight = getTextHeight();
      int yMin = baseY;
      // place the label below the top of the bar or at the middle of the bar, whichever is lower
      int yMax = Math.max(yMin + textHeight, yMin + textHeight / 2 + width / 2);
      yPos = Math.min(bottomLimit, yMax);
    }
    return yPos;
  }
}
