/*
 * Draws a stacked-bar histogram in which each answer's bar is split into three segments, counting
 * the courses in the top group, the middle and the bottom group. These counts come from the data
 * set passed to paint, which must be a CodedAnswerChart, and its three colors fill the segments.
 * paint lays out the scale texts, label rows and optional fork space, then hands the remaining
 * height to drawBars. drawBars fills the segments through drawBar and shifts the three BarLabels
 * so their numbers do not overlap. labelWidth, set by computeStep during paint, shifts both the
 * bars and the labels to the right.
 */
package SourceFile;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * draw a histogram
 */
public class HistogramRenderer4 extends HistogramRenderer2 {
  private static final Logger LOGGER = Logger.getLogger(HistogramRenderer4.class.getName());

  public HistogramRenderer4(SettingsMap attr, FontSpec font) {
    super(attr, font);
  }

  /**
   * Half the pixel width of the widest value string plus 4. It is set in paint before drawBars,
   * toRoundedPixels and getLabelOffset read it.
   */
  private int labelWidth;

  /**
   * Scans the first xRange numbers and keeps the one whose decimal string is wider than the last
   * kept one, starting from "0". The result is half that string's width plus 4; for example, a 21
   * px widest string gives 21 / 2 + 4 = 14.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  protected int computeStep(double width, int xRange, List<? extends Number> numbers, Graphics2D g) {
    int maxWidth = 0;
    int maxLabelNumber = 0;
    for (int i = 0; i < xRange; i++) {
      int value = numbers.get(i).intValue();
      if (g.getFontMetrics().stringWidth(String.valueOf(value)) > g.getFontMetrics().stringWidth(String.valueOf(maxWidth))) {
        maxWidth = value;
        maxLabelNumber = value;
      }
    }
    maxWidth = g.getFontMetrics().stringWidth(String.valueOf(maxLabelNumber));
    maxWidth = maxWidth / 2 + 4;
    return maxWidth;
  }

  @Override
  public int paint(Graphics2D g, Dimension bounds, DataSet ds, DataSet xlistTop, DataSet pctList,
      @SuppressWarnings("unused") DataSet lblList, @SuppressWarnings("unused") DataSet labels2,
      @SuppressWarnings("unused") DataSet barHeights) {
    BarLayout layout = new BarLayout();
    SwingHelpers.applyRenderHints(g);
    g.setStroke(new BasicStroke(2.f * strokeWidth));
    // The inherited label list is emptied so that labels from an earlier paint are not drawn
    // again.
    labels.clear();

    // detect font parameters and set font
    g.setFont(getFont(Font.PLAIN, (float) fontSize));

    FontMetrics fontMetrics = g.getFontMetrics();
    // All bar, tick and label coordinates below are relative to this rectangle's x and y.
    Rectangle scaleText = computeLegendArea(bounds, settings, fontMetrics);

    // detect area left for graph (x axis is the other dimension):
    int yOffset = bounds.height - scaleText.height;
    // bias is the distance from the top of scaleText to the top of the graph. It grows by one text
    // line plus 2 when scale texts are drawn, and by two stroke widths when outlines are drawn.
    int bias = 0;
    int hoehescalebox = fontMetrics.getHeight();
    int _height = bias + hoehescalebox;
    String[] points = getScaleTexts();
    if (points != null) {
      // draw the scale texts below the diagram
      // legend colour
      Color fgBkp = g.getColor();
      g.setColor(Color.BLACK);
      drawScaleMarks(g, scaleText, fontMetrics, points, _height);

      // The caller's color is restored so that later drawing is not forced to black.
      g.setColor(fgBkp);

      _height = _height + hoehescalebox;
      bias = bias + hoehescalebox + 2;
    }

    // without detailed answers only the wrapped text is drawn
    boolean detailVisualize = settings.getBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS);
    if (!detailVisualize) {
      // Without detailed answers no bars are drawn; only the wrapped text is drawn and its bottom
      // plus yOffset is returned.
      return drawWrappedText(g, scaleText, ds.computeWidth(), _height) + yOffset;
    }

    List<? extends Number> values = ds.getNumbers();
    int xRange = ds.getSampleCount();
    boolean detailVisualizeAnswers = fitsLabels(scaleText, ds, g);

    double maximumXPixel = scaleText.getWidth();
    // This is the pixel width per answer; for example, 300 px over 6 answers gives 50.
    double width = maximumXPixel / xRange;
    // The configured label interval applies only when the labels fit and the data is integral;
    // otherwise every label is shown.
    int labelGap = detailVisualizeAnswers && ds.hasIntegers() ? settings.getInteger(ColorKey.HISTO_ANSWER_INTERVAL) : 1;
    labelWidth = computeStep(width, xRange, values, g);
    boolean drawOutlines = labelWidth > 0 && settings.getBoolean(ColorKey.HISTO_DRAW_OUTLINES);

    int tickOffset = collectTicks(layout, labelGap, width, ds);

    int forkSpacing = hoehescalebox / 4;
    // At most three label rows are reserved, plus two thirds of the ascent. For example, with a 15
    // px line, 2 rows and a 12 px ascent, 30 + 8 = 38 px is reserved below the bars.
    int labelHeightMax = Math.min(3, computeLabelRows(layout.labelPositions, g, layout.labels, scaleText.width));
    int label2Placement = hoehescalebox * labelHeightMax + (int) ((2d * fontMetrics.getAscent()) / 3d);

    int graphicsHeight = scaleText.height - label2Placement - bias;

    if (settings.getBoolean(ColorKey.DRAW_PRIMARY_FORK) && ds.hasIntegers()) {
      // Each fork reserves 15 px, plus a quarter line of spacing, plus one text line, all taken
      // off the bar height.
      graphicsHeight -= 15 + forkSpacing + hoehescalebox; // reserve space for boxplot
    }

    if (drawOutlines) {
      // make room for the bar outlines
      bias += 2 * strokeWidth;
    }

    Number maximalNumber = computeTotal(ds, xlistTop);

    boolean drawDeviations = settings.getBoolean(ColorKey.DRAW_FORK_STDDEV);

    int framebottom2 = 0;
    if (xlistTop != null && settings.getBoolean(ColorKey.DRAW_SECONDARY_FORK) && xlistTop.hasIntegers()) {
      graphicsHeight -= 15 + forkSpacing + hoehescalebox; // reserve space for boxplot
      // framebottom2 is the bottom of the secondary fork, converted to a value relative to
      // scaleText.y.
      framebottom2 = drawSecondaryFork(g, scaleText, ds, xlistTop, graphicsHeight, bias, label2Placement
          + 15 + hoehescalebox + forkSpacing, width, fontMetrics.getAscent(), detailVisualizeAnswers,
          drawDeviations, layout) - scaleText.y;
    }

    // Numbers are printed on the bars only if the widest total fits within the bar width minus 4.
    // Otherwise a mid line and a mid label may stand in for them.
    boolean drawLabels = fontMetrics.stringWidth("" + maximalNumber) <= width - 4.f;
    if (!drawLabels && settings.getBoolean(ColorKey.HISTO_PRINT_Y_AXIS_CENTER)) {
      drawMidLine(g, scaleText, graphicsHeight, maximalNumber, bias);
    }

    drawBars(g, scaleText, values, graphicsHeight, bias, maximalNumber, xRange, width,
        drawOutlines, drawLabels, layout, ds);

    drawTicks(g, scaleText, graphicsHeight + bias, xRange, width, layout, detailVisualize,
        settings.getInteger(ColorKey.HISTO_MARK_INTERVAL), tickOffset);

    drawValueLabels(g, ds, layout.labels, layout.labelPositions, graphicsHeight + bias, detailVisualize,
        scaleText);

    int framebottom1 = graphicsHeight + bias + label2Placement;
    // The frame ends at whichever bottom is lower: the bars with their labels, or the secondary
    // fork.
    int framebottom = framebottom1 > framebottom2 ? framebottom1 : framebottom2;

    // draw the Beschriftung
    if (!drawLabels && settings.getBoolean(ColorKey.HISTO_PRINT_Y_AXIS_CENTER)) {
      drawMidLabel(g, scaleText, graphicsHeight, bias, maximalNumber, width, layout);
    }
    return framebottom + yOffset;
  }

  @Override
  protected int toRoundedPixels(int i, double width) {
    // This returns the center of slot i plus the label offset. For example, i = 2, width 50 and
    // labelWidth 14 give 125 + 11 = 136.
    return (int) (i * width + width / 2) + getLabelOffset();
  }

  protected void drawBars(Graphics2D g, Rectangle scaleText, List<? extends Number> values,
      int graphicsHeight, int bias, Number maximalNumber, int xRange, double width,
      boolean drawOutlines, boolean drawLabels, BarLayout layout, DataSet xlist) {
    int relHoehe = 0;
    int topHeight = 0;
    int middleHeight = 0;
    int hoehetiefe = 0;
    // If max is not positive, all four heights stay 0 for every answer.
    double max = maximalNumber.doubleValue();

    for (int i = 0; i < xRange; i++) {
      int top = 0;
      int bottom = 0;
      // count the top and bottom group members that chose this answer
      for (Course course : Application.getDatabase().getCourses()) {
        // A course is counted only if its answers contain this slot's label. The top group is
        // tested first, so a course in both groups counts as top.
        if (((CodedAnswerChart) xlist).getAnswers(course).contains(layout.labels.get(i))
            && ((CodedAnswerChart) xlist).isTop(course)) {
          top++;
        } else if (((CodedAnswerChart) xlist).getAnswers(course).contains(layout.labels.get(i))
            && ((CodedAnswerChart) xlist).isBottom(course)) {
          bottom++;
        }
      }

      Double value = values.get(i).doubleValue();
      // The middle count is what remains after the two groups; for example, 10 − 3 − 2 = 5.
      int middle = (int) (value - top - bottom);

      if (max > 0) {
        // The bar height is scaled to the maximum, and each segment gets its share of it. For
        // example, value 10, max 20 and height 200 give a 100 px bar, with top 3 → 30 px and
        // middle 5 → 50 px. The bottom segment takes the remaining 20 px, so truncation leaves no
        // gap. A value of 0 makes the ratios NaN, which the int cast turns into 0.
        relHoehe = (int) (value / max * graphicsHeight);
        topHeight = (int) (top / value * relHoehe);
        middleHeight = (int) (middle / value * relHoehe);
        hoehetiefe = relHoehe - topHeight - middleHeight;
      }

      // The bar is moved right by labelWidth plus the label offset, so it lines up with
      // toRoundedPixels.
      int xL2 = toPixels(width, i);
      // horizontal transl is computed relative to scaleText.x; drawBar moves the bar
      // to scaleText coords
      xL2 = xL2 + labelWidth + getLabelOffset();
      // vertical transl is computed relative to scaleText.y as well
      int yL2 = graphicsHeight - relHoehe + bias;
      // The segments are stacked from the top: primary (top group), then secondary (middle), then
      // tertiary (bottom group).
      int yL2middle = yL2 + topHeight;
      int yL2bottom = yL2middle + middleHeight;
      int barWidthPix = barWidth(width, i, labelWidth);

      BarLabel maxBarLabel = drawBar(g, scaleText, graphicsHeight, barWidthPix, topHeight, xL2,
          yL2, top, ((CodedAnswerChart) xlist).getPrimaryColor(), drawOutlines);
      BarLabel middleBarLabel = drawBar(g, scaleText, graphicsHeight, barWidthPix, middleHeight, xL2,
          yL2middle, middle, ((CodedAnswerChart) xlist).getSecondaryColor(), drawOutlines);
      BarLabel minBarLabel = drawBar(g, scaleText, graphicsHeight, barWidthPix, hoehetiefe, xL2,
          yL2bottom, bottom, ((CodedAnswerChart) xlist).getTertiaryColor(), drawOutlines);

      if (drawLabels) {
        // A label whose count is 0 keeps position 0, so a 0 offset below means "no label".
        // fontsize acts as a 1 px gap between labels.
        int maxYOffset = maxBarLabel.computeYPosition();
        int middleYOffset = middleBarLabel.computeYPosition();
        int minYOffset = minBarLabel.computeYPosition();
        int fontsize = 1;

        // avoid overlapping of bar labels
        if (middleYOffset > 0) {
          // The middle label is moved above the bottom label by one text height plus 1. For
          // example, with text height 10 and a bottom label at 100, a middle label at 95 moves to
          // 89.
          if (minYOffset > 0
              && middleYOffset >= minYOffset - minBarLabel.getTextHeight() - fontsize) {
            middleYOffset = minYOffset - minBarLabel.getTextHeight() - fontsize;
          }
          if (maxYOffset > 0
              && middleYOffset <= maxYOffset + maxBarLabel.getTextHeight() + fontsize) {
            maxYOffset = middleYOffset - middleBarLabel.getTextHeight() - fontsize;

            // If the top label would start less than one text height from the top edge, it is
            // clamped there, and the middle and then the bottom label are pushed down below it.
            if (maxYOffset < maxBarLabel.getTextHeight() + fontsize) {
              maxYOffset = maxBarLabel.getTextHeight() + fontsize;
              middleYOffset = maxYOffset + maxBarLabel.getTextHeight() + fontsize;
              if (minYOffset > 0
                  && middleYOffset >= minYOffset - minBarLabel.getTextHeight() - fontsize) {
                minYOffset = middleYOffset + middleBarLabel.getTextHeight() + fontsize;
              }
            }

          }
        } else {
          // Without a middle label, only the top and bottom labels are separated, using the same
          // clamp.
          if (maxYOffset > 0 && minYOffset > 0) {
            if (maxYOffset >= minYOffset - minBarLabel.getTextHeight() - fontsize) {
              maxYOffset = minYOffset - minBarLabel.getTextHeight() - fontsize;
            }
            if (maxYOffset < maxBarLabel.getTextHeight() + fontsize) {
              maxYOffset = maxBarLabel.getTextHeight() + fontsize;
              minYOffset = maxYOffset + maxBarLabel.getTextHeight() + fontsize;
            }
          }
        }

        // draw the labels themselves
        // draw top
        maxBarLabel.setYPosition(maxYOffset);
        // Each label's y is set before it is drawn. draw skips zero counts and recomputes y only
        // when it is 0.
        maxBarLabel.draw();
        // draw middle
        middleBarLabel.setYPosition(middleYOffset);
        middleBarLabel.draw();
        // draw bottom
        minBarLabel.setYPosition(minYOffset);
        minBarLabel.draw();
      }

      // The recorded top is that of the whole stacked bar, relative to scaleText.
      layout.barTops.add(yL2);
    }
  }

  private int getLabelOffset() {
    // For example, labelWidth 14 gives 11. The result is never negative.
    return Math.max(0, labelWidth / 2 + 4);
  }

  /**
   * Draws a bar and returns the BarLabel for this bar. Introduces required offsets! All requested
   * positions are relative to scaleText.x/.y.
   * 
   * @param barX relative to scaleText.x
   * @param barY relative to scaleText.y
   */
  private BarLabel drawBar(Graphics2D g, Rectangle scaleText, int barHeightMax, int barWidth,
      int barHeight, int barX, int barY, int txt, Color fgColor, boolean drawOutlines) {
    // correct coordinates
    barX = barX + scaleText.x;
    // The positions become absolute here. The BarLabel receives the segment height as its width
    // argument, the bar height limit as its lowest position, and the segment top as its base.
    barY = barY + scaleText.y;
    Color fgBkp = g.getColor();
    g.setColor(fgColor);
    g.fillRect(barX, barY, barWidth, barHeight);
    g.setColor(Color.BLACK);
    if (drawOutlines) {
      g.drawRect(barX, barY, barWidth, barHeight);
    }
    // The caller's color is restored after the black outline.
    g.setColor(fgBkp);
    return new BarLabel(this, g, scaleText, txt, barX, barHeight, barHeightMax, barY);
  }

  @Override
  protected int drawLabel(Graphics2D g, String s, int marginleft, int margintop, int margintop2,
      int margintop3, int maxwidth, int fontstyle, Color fgColor, boolean drawOutlines) {
    // This renderer does not draw labels through drawLabel; calling it throws.
    throw new UnsupportedOperationException();
  }

  /**
   * Computes the x coordinate of the label
   * @param xL2 x position at which the bar starts
   * @param xRight rightmost x coordinate the label may reach
   */
  int computeLabelX(double xL2, FontMetrics fontMetrics, String label,
      int xRight) {
    int startX = (int) xL2;
    int stringWidth = fontMetrics.stringWidth(label);
    // The label is right-aligned so that it ends two stroke widths left of the bar start. For
    // example, start 100, text width 20 and stroke 1 give 78.
    int xLabel = startX - stringWidth - 2 * (int) strokeWidth;
    if (xLabel < 0)
      xLabel = 1;
    // A label that would cross xRight is moved left so that its right edge meets xRight.
    if (xLabel + stringWidth > xRight)
      xLabel = xRight - stringWidth;
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.log(Level.FINE, "maxX:" + xRight + " | xPos:" + xLabel + "| Stringwidth:" + stringWidth);
    }
    return xLabel;
  }
}
