/*
 * Draws one profile row of a chart: dashed vertical grid lines at each scale mark, then the
 * primary and secondary values as a line, dotted line, bar or point according to the settings map,
 * with optional deviation bands and numeric labels. paint works out all pixel positions once and
 * passes them to the private draw helpers. Each helper records where it drew into the anchors map,
 * which paint clears first, so the map only describes the latest paint. Mean lines reach one row
 * height up and down to join the matching positions of neighbouring rows. renderCategories either
 * draws several category profiles or forwards to paint.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FeverCurveChart extends HistogramRenderer3
{
   /**
    * At 350 by 70 px, paint works with dy 8 and barHeight 14.
    */
   public final static Dimension DEFAULT_SIZE = new Dimension(350, 70);
   private static final Logger LOGGER3 = Logger.getLogger(FeverCurveChart.class.getName());
   static final Color GRID_COLOR = new Color(50, 50, 50);
   /**
    * Set at the start of paint and renderCategories and read by drawLabels and drawDeviationBand,
    * so those helpers depend on a paint having begun; both fonts are null before the first paint.
    */
   private Font primaryFont;
   private Font secondaryFont;
   
   /**
    * Maps each drawn statistic to the point where something can attach to it, such as the right
    * end of a bar, the bottom of a point or the middle of a label baseline.
    */
   private Map<StatType, Point> anchors = new HashMap<StatType, Point>(); 
   
   public FeverCurveChart(SettingsMap renderContext, FontSpec layout)
   {
      super(renderContext, layout);
   }

   /**
    * Returns the live map rather than a copy, and it is the same map as getAnchors; the next paint
    * or renderCategories call clears it.
    */
   public Map<StatType, Point> getLabelPoints()
   {
      return anchors;
   }
   
   @Override
   public int paint(Graphics2D graphics, Dimension size, DataSet primaryChartData, DataSet secondaryChartData, DataSet primaryChartDataRef, 
                    DataSet secondaryChartDataRef, DataSet primaryChartDataSecond, DataSet secondaryChartDataSecond)
   {
      DecimalFormat df = settings.getDecimalFormat(ColorKey.NUMBER_FORMATTER);
      // Needed because drawLabels only adds an anchor when none exists yet, so stale points from
      // an earlier paint would otherwise block the new ones.
      anchors.clear();
      
      graphics.setRenderingHints(SwingHelpers.getRenderHints());
      // Scales both fonts by the same factor; for example, 1.2 gives a 12 pt primary font and
      // (int)9.6 = 9 pt for the secondary font.
      double facFont = ((Number)settings.getValue(ColorKey.PROFILE_TEXT_SIZE_FACTOR)).doubleValue();
      primaryFont = getFont(Font.BOLD, (int)(10d * facFont));
      secondaryFont = getFont(Font.BOLD, (int)(8d * facFont));
      int rightMargin = 5;
      int leftMargin = 5;
      int right = size.width - rightMargin;
      int top = 0;
      int bottom = size.height - 0;
      // 8.6 % of the height, rounded up to an even number and at least 8. For height 70, 6.02
      // becomes 6, which is raised to 8; for height 200, 17.2 becomes 17, which is made even as
      // 18. dy is the point diameter and the horizontal label gap.
      int dy = (int)(0.086d * size.height);
      if (dy % 2 == 1) //odd => even
      {
         dy++;
      }
      if (dy < 8)
      {
         dy = 8;
      }
      int left = leftMargin;
      // Painted first so that every profile element is drawn on top of the grid.
      drawGridLines(graphics, size, primaryChartData, left, right);
      
      int centerY = (top + bottom) / 2;
      List<Integer> secondaryValues = primaryChartData.getSecondaryValues();
      int scale = primaryChartData.getScale();
      double mean = primaryChartData.getMean(); 
      // Positions are computed from these ratios of min and max to the mean rather than from raw
      // values.
      double valuePrimary = primaryChartData.getMin() / mean;
      double mdPrimary = primaryChartData.getMax() / mean;
      // A missing data set yields 0, and the x positions below are computed only for nonzero
      // ratios, so 0 doubles as the marker for nothing to draw.
      double valuePrimaryRef = primaryChartDataRef != null ? primaryChartDataRef.getMin() / primaryChartDataRef.getMean() : 0;
      double valuePrimarySecond = primaryChartDataSecond != null ? primaryChartDataSecond.getMin() / primaryChartDataSecond.getMean() : 0;
      double valueSecondary = secondaryChartData != null ? secondaryChartData.getMin() / secondaryChartData.getMean() : 0d;
      double mdSecondary = secondaryChartData != null ? secondaryChartData.getMax() / secondaryChartData.getMean() : 0d;
      double valueSecondaryRef = secondaryChartDataRef != null ? secondaryChartDataRef.getMin() / secondaryChartDataRef.getMean() : 0d;
      double valueSecondarySecond = secondaryChartDataSecond != null ? secondaryChartDataSecond.getMin() / secondaryChartDataSecond.getMean() : 0d;
      // When the min index is above the max index the scale runs backwards, and scaledOffset and
      // reverseScaledOffset swap which index they use.
      boolean reversed = primaryChartData.getMinIndex() > primaryChartData.getMaxIndex();
      int offset = scaledOffset(primaryChartData, reversed);
      int reverseOffset = reverseScaledOffset(primaryChartData, reversed);

      // The reference and second positions use their own data sets' offsets but share this row's
      // marks, mean and scale, so all of them land on the same axis.
      int primaryX = (int)scaleValueWithMarks(left, right, valuePrimary, offset, reverseOffset, secondaryValues, mean, scale);
      int primaryXRef = valuePrimaryRef == 0d ? 0 : (int)scaleValueWithMarks(left, right, valuePrimaryRef, scaledOffset(primaryChartDataRef, reversed), 
                                                                              reverseScaledOffset(primaryChartDataRef, reversed), secondaryValues, mean, scale);
      int primaryXSecond = valuePrimarySecond == 0d ? 0 : (int)scaleValueWithMarks(left, right, valuePrimarySecond, scaledOffset(primaryChartDataSecond, reversed), 
                                                                                   reverseScaledOffset(primaryChartDataSecond, reversed), secondaryValues, mean, scale);
      // The pixel distance from primaryX to the position of valuePrimary plus mdPrimary;
      // drawLabels uses it to offset the s= text from the mean.
      int widthPrimary = (int)scaleValueWithMarks(left, right, valuePrimary + mdPrimary, offset, reverseOffset, secondaryValues, mean, scale) - primaryX;
      int x = valueSecondary == 0d ? 0 : (int)scaleValueWithMarks(left, right, valueSecondary, offset, reverseOffset, secondaryValues, mean, scale);
      int xRef = valueSecondaryRef == 0d ? 0 : (int)scaleValueWithMarks(left, right, valueSecondaryRef,  scaledOffset(primaryChartDataRef, reversed), 
                                                                         reverseScaledOffset(primaryChartDataRef, reversed), secondaryValues, mean, scale);
      int xSecond = valueSecondarySecond == 0d ? 0 : (int)scaleValueWithMarks(left, right, valueSecondarySecond,  scaledOffset(primaryChartDataSecond, reversed), 
                                                                              reverseScaledOffset(primaryChartDataSecond, reversed), secondaryValues, mean, scale);
      int width = valueSecondary == 0d ? 0 : (int)scaleValueWithMarks(left, right, valueSecondary + mdSecondary, offset, reverseOffset, secondaryValues, mean, scale) - x;
      
      // A NaN ratio means the primary value cannot be placed, so its mean, fork and labels are all
      // skipped.
      boolean hasPrimary = !Double.isNaN(valuePrimary);
      boolean hasSecondary = secondaryChartData != null && !Double.isNaN(valueSecondary);
      String MDPrimary = null;
      // Each label string stays null unless its setting is on; drawLabels skips null strings and
      // returns at once when both are null.
      if (settings.getBoolean(ColorKey.PROFILE_DRAW_PRIMARY_VALUE))
      {
         MDPrimary = df.format(valuePrimary);
      }
      String MD2 = null;
      if (settings.getBoolean(ColorKey.PROFILE_DRAW_PRIMARY_STDDEV_VALUE))
      {
         MD2 = "s=" + df.format(mdPrimary);
      }
      String MDSecondary = null;
      if (settings.getBoolean(ColorKey.PROFILE_DRAW_SECONDARY_VALUE))
      {
         MDSecondary = df.format(valueSecondary);
      }
      String MD1Second = null;
      if (settings.getBoolean(ColorKey.PROFILE_DRAW_SECONDARY_STDDEV_VALUE))
      {
         MD1Second = "s=" + df.format(mdSecondary);
      }
      boolean drawForkStdDev = settings.getBoolean(ColorKey.DRAW_FORK_STDDEV);
      
      ChartStyle primaryStyle = settings.getProfileStyle(ColorKey.PROFILE_PRIMARY_STYLE);
      ChartStyle secondaryStyle = settings.getProfileStyle(ColorKey.PROFILE_SECONDARY_STYLE);
      // False only when the primary is a bar and the secondary is not. In that case the secondary
      // is drawn after the primary so that its line or point stays visible over the bar; otherwise
      // the secondary goes first and the primary is painted over it.
      boolean overlappingDrawn = primaryStyle != ChartStyle.BAR || secondaryStyle == ChartStyle.BAR;
      
      //draw secondary first, unless only the primary profile is a bar
      if (overlappingDrawn)
      {
         drawSecondaryProfile(graphics, size, primaryChartData, secondaryChartData, right, dy, left, centerY, valueSecondary, x, width,
                              xRef, xSecond, hasSecondary, drawForkStdDev, MDSecondary, MD1Second, secondaryStyle);
      }
      
      //Rect Primary in center
      drawPrimaryMean(graphics, size, primaryChartData, left, right, dy, centerY, valuePrimary, primaryXRef, primaryXSecond, primaryX, hasPrimary, hasSecondary);
      // The fork is drawn before the labels, so its STDDEV anchor is set first and the label code
      // will not replace it.
      if (hasPrimary && settings.getBoolean(ColorKey.DRAW_PRIMARY_FORK))
      {
         drawDeviationBand(graphics, size, settings.getColor(ColorKey.PROFILE_PRIMARY_LINE_COLOR), left, centerY, right, 
                           primaryChartData, secondaryChartData, true, drawForkStdDev, hasSecondary, StatType.STDDEV);
      }
      //draw MD value labels, if any
      if (overlappingDrawn && hasPrimary)
      {
         graphics.setColor(settings.getColor(ColorKey.PROFILE_PRIMARY_LINE_COLOR));
         // primarySecondBar is true only for a line or dotted primary whose reference position
         // exists and lies right of primaryX; drawLabels then moves the mean text to the left of
         // the point.
         drawLabels(graphics, size, MDPrimary, MD2, left, centerY, right, primaryX, widthPrimary, dy, true, (primaryStyle == ChartStyle.LINE || primaryStyle == ChartStyle.DOTTED_LINE) && primaryXRef > 0 && primaryXRef > primaryX, primaryStyle, false);
      }
      
      //draw secondary last, if only the primary profile is a bar
      if (!overlappingDrawn)
      {
         drawSecondaryProfile(graphics, size, primaryChartData, secondaryChartData, right, dy, left, centerY, valueSecondary, x, width,
                              xRef, xSecond, hasSecondary, drawForkStdDev, MDSecondary, MD1Second, secondaryStyle);
         // When the secondary is drawn last, the primary labels follow it and always use the
         // default horizontal placement.
         if (hasPrimary)
         {
            graphics.setColor(settings.getColor(ColorKey.PROFILE_PRIMARY_LINE_COLOR));
            drawLabels(graphics, size, MDPrimary, MD2, left, centerY, right, primaryX, widthPrimary, dy, true, false, primaryStyle, false);
         }
      }
      // Returns the full height as the height used; the bottom-right anchor lets callers align
      // with the row's lower edge.
      anchors.put(StatType.BOTTOM_RIGHT, new Point(size.width, bottom));
      return bottom; 
   }

   /**
    * Draws the mean, then the optional fork, then the labels, in that order, so that the labels
    * are painted over the band.
    */
   private void drawSecondaryProfile(Graphics2D graphics, Dimension size, DataSet primaryChartData, DataSet secondaryChartData, int right,
                                     int dy, int left, int centerY, double valueSecondary, int x, int width, int xRef, int xSecond,
                                     boolean hasSecondary, boolean drawForkStdDev, String MDSecondary, String MD1Second, ChartStyle secondaryStyle)
   {
      // With style NONE nothing of the secondary profile is drawn, including its labels.
      if (secondaryStyle == ChartStyle.NONE)
      {
         return;
      }
      drawSecondaryMean(graphics, size, primaryChartData, left, right, dy, centerY, valueSecondary, xRef, xSecond, x, hasSecondary);
      if (hasSecondary && settings.getBoolean(ColorKey.DRAW_SECONDARY_FORK))
      {
         drawDeviationBand(graphics, size, settings.getColor(ColorKey.PROFILE_SECONDARY_LINE_COLOR), left, centerY, right, 
                           primaryChartData, secondaryChartData, false, drawForkStdDev, false, StatType.REF_STDDEV);
      }
      //draw MD and deviation labels, if any
      if (hasSecondary)
      {
         graphics.setColor(settings.getColor(ColorKey.PROFILE_SECONDARY_LINE_COLOR));
         drawLabels(graphics, size, MDSecondary, MD1Second, left, centerY, right, x, width, dy, false, false, secondaryStyle, true);
      }
   }
   
   /**
    * Draws one dashed vertical line per scale mark, evenly spaced from left to right, with the
    * first mark on left and the last on right; callers ignore the returned step width.
    */
   private static double drawGridLines(Graphics2D graphics, Dimension size, DataSet primaryChartData, int left, int right)
   {
      int numMarks = primaryChartData.getScale();
      if (numMarks == 1)
      {
         LOGGER3.log(Level.FINE, "");
      }
      // Example: a width of 350 gives right 345 and left 5, so 340 px; with scale 5 the step is 85
      // and the lines fall at x 5, 90, 175, 260 and 345.
      double stepWidth = (double)(right - left) / (numMarks - 1);
      int x;
      graphics.setColor(GRID_COLOR);
      for (int i = 0; i < numMarks; i++)
      {
         x = left + (int)(i * stepWidth);
         int maxY = size.height;
         int y = 0;
         int dashIndex = 0;
         // dashIndex stays 0, so dy is 12: dashes 6 px long are drawn every 12 px from the top to
         // the full component height.
         int dy = 10 + (dashIndex % 2 == 0 ? 2 : 1);
         while (y < maxY)
         {
            graphics.drawLine(x, y, x, y + 6);
            y += dy;
         }
      }
      return stepWidth;
   }

   /**
    * Sets the secondary color and then draws whichever of the four styles matches; any other style
    * draws nothing. The anchor is recorded under REF_MEAN.
    */
   private void drawSecondaryMean(Graphics2D graphics, Dimension size, DataSet primaryChartData, int left, int right, int dy, int centerY2, double valueSecondary,
                                  int xRef, int xSecond, int x, boolean hasSecondary)
   {
      if (hasSecondary)
      {
         graphics.setColor(settings.getColor(ColorKey.PROFILE_SECONDARY_LINE_COLOR));
         ChartStyle secondaryStyle = settings.getProfileStyle(ColorKey.PROFILE_SECONDARY_STYLE);
         if (secondaryStyle == ChartStyle.LINE)
         {
            drawMeanLine(graphics, valueSecondary, xRef, xSecond, left, centerY2, right, size, x, primaryChartData, dy, false, StatType.REF_MEAN);
         }
         if (secondaryStyle == ChartStyle.DOTTED_LINE)
         {
            drawMeanLine(graphics, valueSecondary, xRef, xSecond, left, centerY2, right, size, x, primaryChartData, dy, true, StatType.REF_MEAN);
         }
         if (secondaryStyle == ChartStyle.BAR)
         {
            drawBar(graphics, size, left, x, centerY2, false, true, StatType.REF_MEAN);
         }
         if (secondaryStyle == ChartStyle.POINT)
         {
            drawPoint(graphics, centerY2, x, dy, StatType.REF_MEAN);
         }
      }
   }

   /**
    * Same dispatch as drawSecondaryMean, in the primary color and under the MEAN anchor.
    */
   private void drawPrimaryMean(Graphics2D graphics, Dimension size, DataSet primaryChartData, int left, int right, int dy, int centerY2, double valuePrimary,
                                int primaryXRef, int primaryXSecond, int primaryX, boolean hasPrimary, boolean hasSecondary)
   {
      if (hasPrimary)
      {
         graphics.setColor(settings.getColor(ColorKey.PROFILE_PRIMARY_LINE_COLOR));
         ChartStyle primaryStyle = settings.getProfileStyle(ColorKey.PROFILE_PRIMARY_STYLE);
         if (primaryStyle == ChartStyle.LINE)
         {
            drawMeanLine(graphics, valuePrimary, primaryXRef, primaryXSecond, left, centerY2, right, size, primaryX, primaryChartData, dy, false, StatType.MEAN);
         }
         if (primaryStyle == ChartStyle.DOTTED_LINE)
         {
            drawMeanLine(graphics, valuePrimary, primaryXRef, primaryXSecond, left, centerY2, right, size, primaryX, primaryChartData, dy, true, StatType.MEAN);
         }
         if (primaryStyle == ChartStyle.BAR)
         {
            // !hasSecondary makes a lone primary bar full height and centered, while with a
            // secondary present it takes the upper half of the shared band.
            drawBar(graphics, size, left, primaryX, centerY2, true, !hasSecondary, StatType.MEAN);
         }
         if (primaryStyle == ChartStyle.POINT)
         {
            drawPoint(graphics, centerY2, primaryX, dy, StatType.MEAN);
         }
      }
   }

   /**
    * Fills a bar from left to primaryX. A lone primary bar is barHeight tall and centered.
    * Otherwise the band is 1.5 times as tall and split, with the primary in the upper half and the
    * secondary in the lower half.
    */
   private void drawBar(Graphics g, Dimension size, int left, int primaryX, int centerY2, boolean primaryBar, boolean hasSecondaryStyle, StatType statType)
   {
      int barHeight = barHeight(size);
      if (!primaryBar || !hasSecondaryStyle)
      {
         // Example for height 70: barHeight 14 becomes 21, so y = (int)(35 - 10.5) = 24. The half
         // height is then 10, which puts the primary bar at 24 to 34 and the secondary bar at 34
         // to 44. A lone primary bar sits at 28 to 42.
         barHeight *= 1.5; //=> secondary bar or centered bar, 1.5 times the height
      }
      int y = (int)(centerY2 - barHeight / 2d);
      if (!primaryBar || !hasSecondaryStyle) 
      {
         barHeight /= 2;
      }
      if (!primaryBar)
      {
         y += barHeight;
      }
      
      if (LOGGER3.isLoggable(Level.FINE))
      {
         LOGGER3.log(Level.FINE, "Bar y top:" + y + "|Bar y bottom:" + (y + barHeight) + " | Bar height:" + barHeight);
      }
      g.fillRect(left, y, primaryX - left, barHeight);
      // The anchor is the bar's bottom-right corner.
      anchors.put(statType, new Point(primaryX, y + barHeight));
   }

   /**
    * 20 % of the height, clamped to 10 to 18 px; for example, 40 px gives 10, 70 px gives 14 and
    * 100 px gives 18.
    */
   private int barHeight(Dimension size)
   {
      int barHeight = (int)(size.height * 0.2d);
      if (barHeight < 10)
      {
         barHeight = 10;
      }
      if (barHeight > 18f)
      {
         barHeight = 18;
      }
      return barHeight;
   }

   /**
    * Joins this row's point to the positions in the rows above and below. Each connecting line
    * ends one component height above or below this row's center, where the center of an equally
    * tall neighbouring row lies.
    */
   private void drawMeanLine(Graphics g, double value, int xRef, int xSecond, int left, int centerY, int right, Dimension size, int primaryX,
                             DataSet primaryChartData, int dy, boolean dotted, StatType statType)
   {
      Graphics2D g2 = (Graphics2D)g;
      Stroke oldStroke = g2.getStroke();
      // An x of 0, which paint sets for missing data, suppresses the connecting line.
      if (xRef > 0)
      {
         if (dotted)
         {
            g2.setStroke(SwingHelpers.createDashedStroke(strokeWidth));
         }
         g.drawLine(xRef, centerY - size.height, primaryX, centerY);
         if (dotted)
         {
            // The old stroke is restored after each dashed segment so that the point and any later
            // drawing are solid.
            g2.setStroke(oldStroke);
         }
      }
      if (xSecond > 0)
      {
         if (dotted)
         {
            g2.setStroke(SwingHelpers.createDashedStroke(strokeWidth));
         }
         g.drawLine(primaryX, centerY, xSecond, centerY + size.height);
         if (dotted)
         {
            g2.setStroke(oldStroke);
         }

      }
      // A value of 0 means no data, so no point and no anchor are added.
      if (value != 0d)
      {
         drawPoint(g, centerY, primaryX, dy, statType);
      }
   }

   /**
    * Filled circle of diameter dy centered on the given position; its anchor is the circle's
    * bottom edge.
    */
   private void drawPoint(Graphics g, int centerY2, int primaryX, int dy, StatType statType)
   {
      g.fillOval(primaryX - dy / 2, centerY2 - dy / 2, dy, dy);
      anchors.put(statType, new Point(primaryX, centerY2 + dy / 2));
   }
   
   /**
    * Draws the deviation band through the inherited drawBoxPlot with the primary font, then
    * restores the caller's font.
    */
   private void drawDeviationBand(Graphics2D g, Dimension size, Color forkColor, int left, int centerY,
                                  int right, DataSet primaryChartData, DataSet secondaryChartData, 
                                  boolean primaryFork, boolean drawForkStdDev, boolean hasSecondary, StatType statType)
   {
      Font oldFont = g.getFont();
      g.setFont(primaryFont);
      double[] stdDevs;
      double mean;
      // The primary band uses the primary stats and mean, and the secondary band uses the
      // secondary ones; the secondary branch requires secondaryChartData to be non-null, which
      // callers ensure through hasSecondary.
      if (primaryFork)
      {
         stdDevs = primaryChartData.getStats();
         mean = primaryChartData.getMean();
      }
      else
      {
         stdDevs = secondaryChartData.getStats();
         mean = secondaryChartData.getMean();
      }
      // The band is 15 px tall and centered, so for centerY 35 it starts at y 28.
      int mistHeight = 15;
      int y = centerY - mistHeight / 2;
      if (LOGGER3.isLoggable(Level.FINE))
      {
         LOGGER3.log(Level.FINE, "Mist top y:" + y + " | MistHeight:" + mistHeight);
      }
      List<Integer> xValues = primaryChartData.getIntegers();
      // Without explicit integers, the band only knows the two end indices of the scale.
      if (xValues == null)
      {
         xValues = new ArrayList<Integer>();
         xValues.add(primaryChartData.getMinIndex());
         xValues.add(primaryChartData.getMaxIndex());
      }
      boolean drawBoxPlot = true;
      boolean drawLabels = true;
      boolean drawMeans = true;
      ChartStyle primaryProfileStyle = primaryFork ? settings.getProfileStyle(ColorKey.PROFILE_PRIMARY_STYLE) : settings.getProfileStyle(ColorKey.PROFILE_SECONDARY_STYLE);  
      if (primaryProfileStyle == ChartStyle.NONE)
      {
         return;
      }
      // Next to a bar no box plot is drawn. Means appear only for a primary with no secondary, and
      // labels appear only on the secondary band.
      if (primaryProfileStyle == ChartStyle.BAR)
      {
         drawBoxPlot = false;
         drawMeans = primaryFork && !hasSecondary;
         drawLabels = !primaryFork;
      }
      // Truncated product; for example, a mean of 3.4 with 5 x values gives 17.
      int xMean = (int)(mean * xValues.size());
      int[] map = drawBoxPlot(g, forkColor, forkColor, left, y, right - left, mistHeight, (int)mean, xMean, xValues, stdDevs, false, left, right, mean, 
                              drawForkStdDev, false, false, drawBoxPlot, drawMeans, drawLabels, primaryChartData);
      g.setFont(oldFont);
      // Elements 1 and 2 of the returned array serve as the anchor x and y, raised by 4 px.
      anchors.put(statType, new Point(map[1], map[2] - 4));
   }
   
   /**
    * barHeight receives paint's dy and sets the horizontal gap, and secondaryX receives the stddev
    * span. leftSide places text above the center, and secondary selects the REF anchors.
    */
   private void drawLabels(Graphics2D g, Dimension size, String MD1, String MD2, int left, int centerY, int right, int primaryX, int secondaryX, int barHeight, boolean leftSide, boolean primarySecondBar, ChartStyle primaryStyle, boolean secondary)
   {
      if (MD1 == null && MD2 == null)
      {
         return;
      }
      // This local dy is the bar height from barHeight(size), 10 to 18, and only sets the vertical
      // offsets for bar labels.
      int dy = barHeight(size);
      Font oldFont = g.getFont();
      FontMetrics fm;
      int strX;
      int strWidth;
      int strY;
      
      if (MD1 != null)
      {
         g.setFont(primaryFont);
         fm = g.getFontMetrics();
         strWidth = fm.stringWidth(MD1);
         // The mean text goes left of the point by the gap when primarySecondBar is set. For a bar
         // or point it ends at x, so it is right-aligned to the bar end. For a line it starts one
         // gap to the right of x.
         if (primarySecondBar)
         {
            strX = primaryX - barHeight - strWidth;
         }
         else if (primaryStyle == ChartStyle.BAR || primaryStyle == ChartStyle.POINT)
         {
            strX = primaryX - strWidth;
         }
         else //primary is line
         {
            strX = primaryX + barHeight;
         }
         // Applied after the side is chosen, so text near an edge is pulled back inside the plot
         // area.
         strX = clampX(strX, strWidth, left, right);
         // For bars, primary text sits dy above the center, clear of the bar; for centerY 35 and
         // dy 14 its baseline is 21. Secondary text sits one text height below the center.
         if (primaryStyle == ChartStyle.BAR)
         {
            int strHeight = (int)Math.ceil(fm.getHeight());
            strY = centerY; 
            if (leftSide)
            {
               strY -= dy; 
            }
            else
            {
               strY += strHeight;
            }
         }
         else
         {
            // For other styles the baseline starts at centerY + 3 and moves half a text height up
            // or down. For a text height of 14 that gives 31 for the primary and 50 for the
            // secondary, which adds 5 px more.
            int strHeight = (int)Math.ceil(fm.getHeight() / 2d);
            strY = centerY + 3;
            if (leftSide)
            {
               strY = strY - strHeight;
            }
            else
            {
               strY = strY + strHeight + 5;
            }
         }
         drawText(MD1, strX, strY, g, fm);
        
         StatType statType = secondary ? StatType.REF_MEAN : StatType.MEAN; 
         // A bar or point drawn earlier already holds this anchor; only when none exists does the
         // label's baseline midpoint become the anchor.
         if (anchors.get(statType) == null) // kein Punkt bei Mittelwert
         {
            anchors.put(statType, new Point(strX + fm.stringWidth(MD1) / 2, strY));
         }
      }
      if (MD2 != null)
      {
         g.setFont(secondaryFont);
         fm = g.getFontMetrics();
         strWidth = fm.stringWidth(MD2);
         // The s= text is offset by the stddev span: right of the mean for bars and points, 4 px
         // further for points and bars without primarySecondBar, and for lines placed so that it
         // ends that span to the left of x.
         if (primarySecondBar)
         {
            strX = primaryX + secondaryX;
         }
         else if (primaryStyle == ChartStyle.BAR || primaryStyle == ChartStyle.POINT)
         {
            strX = primaryX + secondaryX + 4;
         }
         else
         {
            strX = primaryX - secondaryX - strWidth;
         }
         strX = clampX(strX, strWidth, left, right);
         // For bars the text sits at centerY - dy + 3 or centerY + dy; for dy 14 and centerY 35
         // that is 24 or 49.
         if (primaryStyle == ChartStyle.BAR)
         {
            strY = centerY; 
            if (leftSide)
            {
               strY -= dy - 3;
            }
            else
            {
               strY += dy;
            }
         }
         else
         {
            // For points and lines the shift is two thirds of the text height. For a height of 12
            // this gives 8, so the baseline is 26 or 46 for points and 30 or 49 for lines.
            int strHeight = (int)Math.ceil(fm.getHeight() / 1.5d);
            strY = centerY + 3;
            if (primaryStyle == ChartStyle.POINT)
            {
               if (leftSide)
               {
                  strY = strY - (strHeight + 4);
               }
               else
               {
                  strY = strY + strHeight;
               }
            }
            else
            {
               if (leftSide)
               {
                  strY = strY - strHeight;
               }
               else
               {
                  strY = strY + (strHeight + 3);
               }
            }
         }
         drawText(MD2, strX, strY, g, fm);
         
         StatType statType = secondary ? StatType.REF_STDDEV : StatType.STDDEV; 
         // A deviation band drawn earlier already holds the STDDEV or REF_STDDEV anchor, so it
         // takes precedence over this label.
         if (anchors.get(statType) == null) // kein Punkt bei Mittelwert
         {
            anchors.put(statType, new Point(strX + fm.stringWidth(MD2) / 2, strY));
         } 
      }
      // Only the font is restored; the color set by the caller stays in effect.
      g.setFont(oldFont);
   }
   
   /**
    * Shifts text left so that it ends at right, or right so that it starts at left. The right edge
    * is checked first: for right 345, width 40 and x 320 the result is 305.
    */
   private static int clampX(int strX, int strWidth, int left, int right)
   {
      if (strX + strWidth > right)
      {
         return right - strWidth;
      }
      if (strX < left)
      {
         return left;
      }
      return strX;
   }

   @Override
   public String toString()
   {
      return "Fieberkurve";
   }

   /**
    * Draws each category's profile as a mean line with a point in its own color. When all three
    * arrays have exactly two entries, it forwards to paint instead.
    */
   public void renderCategories(Graphics2D graphics, Dimension size, DataSet[] primaryChartDatas, DataSet[] secondaryChartDatas, DataSet[] primaryChartDataRefs)
   {
      if (primaryChartDatas.length != 2 || secondaryChartDatas.length != 2 || primaryChartDataRefs.length != 2)
      {
         anchors.clear();
      
         graphics.setRenderingHints(SwingHelpers.getRenderHints());
         double facFont = ((Number)settings.getValue(ColorKey.PROFILE_TEXT_SIZE_FACTOR)).doubleValue();
         // Fonts are sized from getGap here instead of from the fixed 10 and 8 that paint uses,
         // with the secondary font at 80 % of the primary.
         primaryFont = getFont(Font.BOLD, (int)(getGap() * facFont));
         secondaryFont = getFont(Font.BOLD, (int)(getGap() * 0.8d * facFont));
         int rightMargin = 5;
         int leftMargin = 5;
         int right = size.width - rightMargin;
         int top = 0;
         int bottom = size.height - 0;
         int dy = (int)(0.086d * size.height);
         if (dy % 2 == 1) //odd => even
         {
            dy++;
         }
         if (dy < 8)
         {
            dy = 8;
         }
         int left = leftMargin;
         // The grid is drawn once, from the first category's scale, so every category shares those
         // marks.
         drawGridLines(graphics, size, primaryChartDatas[0], left, right);
         
         ArrayList<Color> profileColors = (ArrayList<Color>)settings.getValue(ColorKey.CATEGORY_PROFILE_COLORS);
         DataSet primaryChartData;
         DataSet secondaryChartData;
         DataSet primaryChartDataRef;
         int centerY;
         double valuePrimary;
         double valueSecondary;
         double valuePrimaryRef;
         List<Integer> xValues2;
         double mean;
         int scale;
         int primaryXS;
         int primaryXSSecond;
         int primaryXSRef;
         // The other two arrays are indexed with the same i, so they must be at least as long as
         // primaryChartDatas.
         for (int i = 0; i < primaryChartDatas.length; i++)
         {
            primaryChartData = primaryChartDatas[i];
            secondaryChartData = secondaryChartDatas[i];
            primaryChartDataRef = primaryChartDataRefs[i];
            boolean reversed = primaryChartData.getMinIndex() > primaryChartData.getMaxIndex();
            int offset = scaledOffset(primaryChartData, reversed);
            int reverseOffset = reverseScaledOffset(primaryChartData, reversed);
            centerY = (top + bottom) / 2;
            valuePrimary = primaryChartData.getMin() / primaryChartData.getMean();
            valueSecondary = secondaryChartData != null ? secondaryChartData.getMin() / secondaryChartData.getMean() : 0;
            valuePrimaryRef = primaryChartDataRef != null ? primaryChartDataRef.getMin() / primaryChartDataRef.getMean() : 0;
            xValues2 = primaryChartData.getSecondaryValues();
            mean = primaryChartData.getMean();
            scale = primaryChartData.getScale(); 
            primaryXS = (int)scaleValueWithMarks(left, right, valuePrimary, offset, reverseOffset, xValues2, mean, scale);
            primaryXSSecond = (int)scaleValueWithMarks(left, right, valueSecondary, offset, reverseOffset, xValues2, mean, scale);
            primaryXSRef = (int)scaleValueWithMarks(left, right, valuePrimaryRef, offset, reverseOffset, xValues2, mean, scale);
            // Categories beyond the color list reuse the color that was last set.
            if (profileColors.size() > i)
            {
               graphics.setColor(profileColors.get(i));
            }
            // The secondary position is passed as the upper connection and the reference position
            // as the lower one, both computed with this category's own offsets.
            drawMeanLine(graphics, valuePrimary, primaryXSSecond, primaryXSRef, left, centerY, right, size, primaryXS, primaryChartData, dy, false, StatType.MEAN);
            }
      }
      else
      {
         // Passes the arrays in the order paint declares: both primary sets as primary and
         // secondary data, both secondary sets as references, and both reference sets as second
         // data.
         paint(graphics, size, primaryChartDatas[0], primaryChartDatas[1], secondaryChartDatas[0], secondaryChartDatas[1], primaryChartDataRefs[0], primaryChartDataRefs[1]);
      }
   }
   
   /**
    * Start offset for scaleValueWithMarks: the min index divided by the mean, or the max index
    * when reversed, truncated; null data gives 0.
    */
   private static int scaledOffset(DataSet primaryChartData, boolean reversed)
   {
      if (primaryChartData == null)
      {
         return 0;
      }
      if (reversed)
      {
         return (int)(primaryChartData.getMaxIndex() / primaryChartData.getMean());
      }
      return (int)(primaryChartData.getMinIndex() / primaryChartData.getMean());
   }

   /**
    * The matching end offset, using the index that scaledOffset does not use.
    */
   private static int reverseScaledOffset(DataSet primaryChartData, boolean reversed)
   {
      if (primaryChartData == null)
      {
         return 0;
      }
      if (reversed)
      {
         return (int)(primaryChartData.getMinIndex() / primaryChartData.getMean());
      }
      return (int)(primaryChartData.getMaxIndex() / primaryChartData.getMean());
   }

   /**
    * Same live map as getLabelPoints.
    */
   public Map<StatType, Point> getAnchors()
   {
      return anchors;
   }
}
