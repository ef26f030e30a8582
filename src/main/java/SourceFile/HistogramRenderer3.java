/*
 * Base class for histogram renderers. It draws box-plot or mean/deviation markers onto a
 * Graphics2D, maps data values to pixel x positions and places text labels. drawBoxPlot paints
 * bars and whiskers directly but queues most legend strings into the shared labels list.
 * drawLabels spreads such items across the plot width, draws them with connector lines to their
 * anchors and frames the area. All text goes through drawTextLayout, whose buildAttributedText
 * swaps in fallback fonts from the FontSpec for characters the current font cannot show, and
 * toggles and legend strings come from the SettingsMap.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class HistogramRenderer3 {
    private static final Logger LOGGER = Logger.getLogger(HistogramRenderer3.class.getName());
    /**
     * Translucent gray used for the connector lines from labels to their anchor points.
     */
    public static final Color bandColor = new Color(120, 120, 120, 120);
    public static final Dimension defaultSize = new Dimension(350, 150);
    public static final Dimension wideSize = new Dimension(740, 150);

    protected SettingsMap settings;
    private final FontSpec fontProvider;
    protected int fontSize = 12;
    protected int gap = 12;
    /**
     * Base line width; box-plot lines are drawn at twice this value.
     */
    protected float strokeWidth = 1.0F;
    /**
     * Legend items queued by drawBoxPlot for later placement; each call appends to the same list.
     */
    protected List<SortableItem> labels = new ArrayList<>();

    protected HistogramRenderer3(SettingsMap settings, FontSpec fontProvider) {
        this.settings = settings;
        this.fontProvider = fontProvider;
    }

    public abstract int paint(Graphics2D g2, Dimension size, DataSet primaryData, DataSet secondaryData, DataSet thirdData, DataSet fourthData, DataSet fifthData, DataSet sixthData);

    boolean isAnswerMarked(int index, DataSet data, List<?> marks) {
        // True only when HISTO_MARK_MEDIAN_ANSWER is on and index equals the data set's
        // missing-value code.
        return this.settings.getBoolean(ColorKey.HISTO_MARK_MEDIAN_ANSWER) && data.getMissingValue() == index;
    }

    public Font getFont(int style, float size) {
        return this.getStyledFont(0, style, size);
    }

    public Font getStyledFont(int fontIndex, int style, float size) {
        // Takes the provider's font at fontIndex, where index 0 is the primary font used by
        // getFont, then derives the requested style and point size.
        return this.fontProvider.createAwtFont(fontIndex, style).deriveFont(style, size);
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Draws one box-plot-like marker and returns {x of low end, x of high end, lowest y reached by
     * drawn text}. values[0] is the centre; with three or more entries, values[1] and values[2]
     * are quartiles, otherwise values[1] is a standard deviation. Coordinates come from scaleValue
     * over an axis range chosen from the marks.
     */
    protected int[] drawBoxPlot(Graphics2D g2, Color boxColor, Color textColor, int left, int top, int width, int height, int defaultLower, int defaultUpper, List<Integer> marks, double[] values, boolean showMean, int areaMinX, int areaMaxX, double axisScale, boolean drawHatching, boolean drawText, boolean isReplacementValue, boolean drawMeanLine, boolean showQuartileDetails, boolean anchorText, DataSet data) {
        var oldStroke = g2.getStroke();
        g2.setStroke(new BasicStroke(2.0F * this.strokeWidth));
        double center = values[0];
        // A zero centre for a reference-group value means nothing is drawn, and {-1, -1, top} is
        // returned.
        if (center == 0.0 && isReplacementValue) {
            return new int[]{-1, -1, top};
        } else {
            int start = defaultLower;
            int end = defaultUpper;
            // For sortable data no symmetric centre is looked up, so medianCandidate stays null
            // and the caller's default bounds apply.
            Integer medianCandidate = data.isSortable() ? null : StatisticsKt.findSymmetricCenter(marks);
            // Unsortable data whose marks have gaps spans from the first to the last mark. With no
            // centre candidate, the defaults are kept. Otherwise the axis runs from 1 to the
            // number of marks, so 5 marks give 1..5.
            if (!data.isSortable() && hasGaps(marks, medianCandidate)) {
                start = marks.get(0);
                end = marks.get(marks.size() - 1);
            } else if (medianCandidate == null) {
                start = defaultLower;
                end = defaultUpper;
            } else {
                start = 1;
                end = marks.size();
            }

            double lowValue;
            double highValue;
            double dataRange;
            String prefix;
            boolean hasQuartiles = values.length > 2;
            if (hasQuartiles) {
                double q1 = values[1];
                double q3 = values[2];
                // Quartiles given in reverse order are swapped so that q1 <= q3 and the
                // half-ranges below are not negative.
                if (q1 > q3) {
                    q1 = values[2];
                    q3 = values[1];
                }

                double interQuartileRange = q3 - q1;
                // Half-ranges are taken before center may be rescaled, so the box keeps its extent
                // on each side of the possibly moved centre.
                double halfARange = center - q1;
                double halfBRange = q3 - center;
                // A centre below the axis start is multiplied by axisScale, while the displayed
                // range is divided by axisScale.
                if (center < start) {
                    center *= axisScale;
                }

                lowValue = center - halfARange;
                highValue = center + halfBRange;
                dataRange = interQuartileRange / axisScale;
                prefix = "QR";
            } else {
                // Without quartiles the marker spans the mean plus or minus one deviation. For
                // example, mean 3 with s = 0.5 gives 2.5..3.5, and the range text uses the prefix
                // "s".
                double deviation = values[1];
                dataRange = deviation / axisScale;
                lowValue = center - deviation;
                highValue = center + deviation;
                prefix = "s";
            }

            FontMetrics fm = g2.getFontMetrics();
            g2.setColor(boxColor);
            int xEnd = left + width;
            int unit;
            int upperBound;
            // The bounds are ordered so that scaleValue maps the smaller one to left; start 5 and
            // end 1 give unit 1 and upperBound 5.
            if (start < end) {
                unit = start;
                upperBound = end;
            } else {
                unit = end;
                upperBound = start;
            }

            // Linear mapping: with left 0, width 100 and axis 1..5, a centre of 3 lands at x = 50.
            int x = (int)this.scaleValue(left, xEnd, center, (double)unit, (double)upperBound);
            int xQ1 = (int)this.scaleValue(left, xEnd, lowValue, (double)unit, (double)upperBound);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "Mist mean X:" + x);
            }

            int xQ3 = (int)this.scaleValue(left, xEnd, highValue, (double)unit, (double)upperBound);
            if (drawMeanLine && showQuartileDetails && anchorText) {
                g2.drawLine(x, top, x, top + height);
            }

            int textBase = top + height;
            // The bar is half the row height and vertically centred. For example, height 20 gives
            // barHeight 10, gap 5 and markerY = top + 15. This local gap hides the gap field.
            int barHeight = height / 2;
            int gap = (height - barHeight) / 2;
            int markerY = top + barHeight + gap;
            // Whiskers: both quartile ticks are drawn when details and anchoring are on. Otherwise
            // a single tick is drawn at the high end, short and ending at markerY when anchored,
            // or from the gap line upward when not.
            if (drawHatching) {
                int topY;
                if (showQuartileDetails && anchorText) {
                    g2.drawLine(xQ1, top + gap, xQ1, markerY);
                    g2.drawLine(xQ3, top + gap, xQ3, markerY);
                } else {
                    if (anchorText) {
                        topY = (int)(markerY - barHeight / 2.0);
                        int bottomY = markerY;
                        g2.drawLine(xQ3, topY, xQ3, bottomY);
                    } else {
                        topY = top + gap;
                        int bottomY = (int)(markerY - 1.5 * barHeight);
                        g2.drawLine(xQ3, topY, xQ3, bottomY);
                    }
                }

                // The horizontal line sits at mid-height. When unanchored it is raised by
                // strokeWidth + 1 and runs only from the centre to the high end; otherwise it
                // spans low to high.
                topY = top + height / 2;
                if (!anchorText) {
                    topY = (int)(topY - this.strokeWidth - 1.0F);
                    g2.drawLine(x, topY, xQ3, topY);
                } else {
                    g2.drawLine(xQ1, topY, xQ3, topY);
                }

                String legend;
                // Legend strings are not drawn here but queued as BELOW items, anchored just under
                // markerY.
                if (drawText && !isReplacementValue && !showMean) {
                    if (hasQuartiles) {
                        legend = this.settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_1_QUARTILE);
                        this.labels.add(new SortableItem(legend, LabelPosition.BELOW, xQ1, markerY + 5));
                        legend = this.settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_3_QUARTILE);
                        this.labels.add(new SortableItem(legend, LabelPosition.BELOW, xQ3, markerY + 5));
                    } else {
                        legend = this.settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_STDDEV);
                        this.labels.add(new SortableItem(legend, LabelPosition.BELOW, (int)(x + 3.0 * (xQ3 - x) / 4.0), markerY + 3));
                    }
                }
            }

            if (drawText) {
                String legend;
                int legendX;
                int legendY;
                // The reference-group legend sits midway between the low end and the centre when
                // whiskers are drawn, and otherwise at the centre one text line lower.
                if (isReplacementValue) {
                    legend = this.settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_REFRENCE_GROUP);
                    if (drawHatching) {
                        legendX = (int)(xQ1 + (x - xQ1) / 2.0);
                        legendY = top + height;
                    } else {
                        legendX = x;
                        legendY = top + height + fm.getHeight();
                    }
                } else {
                    legendX = x;
                    legendY = top + height;
                    // When the value is printed under the marker, the legend moves one line
                    // further down to stay clear of it.
                    if (showMean) {
                        legendY += fm.getHeight();
                    }

                    if (hasQuartiles) {
                        legend = this.settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_MEDIAN);
                    } else {
                        legend = this.settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_MEAN_VALUE);
                    }
                }

                this.labels.add(new SortableItem(legend, LabelPosition.BELOW, legendX, legendY));
            }

            if (showMean) {
                g2.setColor(textColor);
                String valueText = data.formatValue(center / axisScale);
                int valueWidth = fm.stringWidth(valueText);
                // The value text is centred on x and then kept inside the plot. The left clamp is
                // applied last, so on a plot narrower than the text it starts at left.
                int tx = Math.max(Math.min(x - valueWidth / 2, xEnd - valueWidth), left);
                int valueY = top + height + fm.getAscent();
                this.drawText(valueText, tx, valueY, g2, fm);
                textBase = Math.max(textBase, valueY + fm.getDescent());
                if (drawHatching) {
                    String rangeText = prefix + " = " + data.formatValueWithUnit(dataRange, this.settings);
                    int rangeWidth = fm.stringWidth(rangeText);
                    var dotWidth = fm.stringWidth(".");
                    // The spread text may use the span between the quartile ends, pulled in by one
                    // dot width from each area edge.
                    int rightBound = Math.min(xQ3, areaMaxX - dotWidth);
                    var leftBound = Math.max(xQ1, areaMinX + dotWidth);
                    // Spots are tried in order: inside the box right of the value text, right of
                    // the box, left of the box, inside the box left of the value text, and finally
                    // centred under the value text.
                    int ly;
                    int lx;
                    // place the spread text where it does not overlap the value text
                    if (tx + valueWidth + 5 + rangeWidth <= rightBound) {
                        ly = valueY - height / 2;
                        lx = rightBound - rangeWidth;
                    } else if (rightBound + 3 + rangeWidth <= areaMaxX) {
                        ly = top + height / 2 + fm.getAscent() / 2;
                        lx = rightBound + 3;
                    } else if (leftBound - 3 - rangeWidth >= left) {
                        ly = top + height / 2 + fm.getAscent() / 2;
                        lx = leftBound - 3 - rangeWidth;
                    } else if (leftBound + rangeWidth + 5 < tx) {
                        ly = valueY - height / 2;
                        lx = leftBound;
                    } else {
                        ly = valueY + 3 + fm.getAscent();
                        lx = x - rangeWidth / 2;
                    }

                    this.drawText(rangeText, lx, ly, g2, fm);
                    // textBase follows the lowest text descent, so the returned value tells the
                    // caller how far down the drawn text reaches.
                    textBase = Math.max(textBase, ly + fm.getDescent());
                    // In this mean-display case the quartile legends are queued here, plus one
                    // legend anchored at the middle of the spread text.
                    if (drawText && !isReplacementValue) {
                        if (hasQuartiles) {
                            String q1Legend = this.settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_1_QUARTILE);
                            String q3 = this.settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_3_QUARTILE);
                            String dQ = this.settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_INTER_QUARTILE_RANGE);
                            this.labels.add(new SortableItem(q1Legend, LabelPosition.BELOW, xQ1, markerY + 5));
                            this.labels.add(new SortableItem(q3, LabelPosition.BELOW, xQ3, markerY + 5));
                            this.labels.add(new SortableItem(dQ, LabelPosition.BELOW, lx + rangeWidth / 2, ly + 3));
                        } else {
                            String legend = this.settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_STDDEV);
                            this.labels.add(new SortableItem(legend, LabelPosition.BELOW, lx + rangeWidth / 2, ly + 3));
                        }
                    }
                }
            }

            textBase += 3;
            g2.setStroke(oldStroke);
            return new int[]{xQ1, xQ3, textBase - 3};
        }
    }

    /**
     * Decides whether the marks skip values. One mark has no gaps, and two have one if they differ
     * by more than 1. Longer lists report a gap when any neighbouring pair differs by more than 1,
     * except the middle pair of an even-sized list when a centre exists; [1, 2, 4] returns true.
     * Without such a jump, the result is true only if the marks are not all equal and
     * StatisticsKt.isMonotonic rejects them. An empty list returns false.
     */
    private static boolean hasGaps(List<Integer> marks, Integer median) {
        int size = marks.size();
        if (size == 1) {
            return false;
        } else if (size == 2) {
            return Math.abs(marks.get(0) - marks.get(1)) > 1;
        } else {
            boolean isEven = size % 2 == 0;
            boolean isMonotonic = true;

            for(int i = 1; i < size; ++i) {
                if (i != size / 2 || median == null || !isEven) {
                    int diff = Math.abs(marks.get(i) - marks.get(i - 1));
                    isMonotonic &= diff == 0;
                    if (diff > 1) {
                        return true;
                    }
                }
            }

            return !isMonotonic && !StatisticsKt.isMonotonic(marks);
        }
    }

    protected double scaleValue(int left, int right, double value, double lower, double upper) {
        // Passing null marks selects the plain linear branch of scaleValueWithMarks.
        return this.scaleValueWithMarks(left, right, value, lower, upper, (List)null, (double)0.0F, 0);
    }

    /**
     * With exactly step marks the mapping is piecewise, giving each mark interval width / (step -
     * 1) pixels. The loop stops at the first mark (divided by scale) that value reaches; cnt
     * counts the marks passed, and next is the following mark or upper. For marks [30, 20, 10],
     * scale 10, step 3, left 0 and width 100, value 2.5 passes 3 and stops at 2 with next 1,
     * giving 50 + 50 * 0.5 / -1 = 25.
     */
    protected double scaleValueWithMarks(int left, int right, double value, double lower, double upper, List<Integer> marks, double scale, int step) {
        int width = right - left;
        double range = upper - lower;
        if (marks != null && marks.size() == step) {
            int cnt = 0;
            var cur = lower;
            var next = upper;

            int i;
            for(i = 0; i < step; ++i) {
                cur = (double)marks.get(i) / scale;
                if (!(value >= cur)) {
                    ++cnt;
                } else {
                    if (i < step - 1) {
                        next = (double)marks.get(i + 1) / scale;
                    }
                    break;
                }
            }

            i = step - 1;
            var inStep = (double)width / (double)i;
            return (double)left + (double)cnt * inStep + inStep * (value - cur) / (next - cur);
        } else {
            // Any other input maps linearly, so value at lower gives left and value at upper gives
            // right.
            double prop = (value - lower) / range;
            return (double)left + (double)width * prop;
        }
    }

    protected static Number maxValue(List<? extends Number> values) {
        // An empty list gives 0; otherwise the largest element is chosen by
        // Stuff.NUMBER_COMPARATOR and returned as that element.
        return values.isEmpty() ? 0 : Collections.max(values, Stuff.NUMBER_COMPARATOR);
    }

    public void setOption(ColorKey key, boolean value) {
        this.settings.setBoolean(key, value);
    }

    public void setStrokeWidth(int w) {
        this.strokeWidth = (float)w;
    }

    /**
     * Draws queued labels and frames the plot. Items with empty text are removed from items
     * itself, and the rest are sorted. ABOVE and BELOW items are spread horizontally by their
     * first-line widths, and LEFT and RIGHT items go beside the area. Each label is drawn line by
     * line with a connector to its anchor when anchorX is not negative, then a rectangle is drawn
     * and the graphics colour and stroke are restored.
     */
    protected void drawLabels(Graphics2D g2, List<SortableItem> items, FontMetrics fm, int textBase, int left, int right, int areaMinX, int areaMaxX, int meanX, Rectangle border, Dimension graphicsSize) {
        items.removeIf(item -> Stuff.isEmpty(item.text));
        if (!items.isEmpty()) {
            Collections.sort(items);
            List<SortableItem> topLabels = new ArrayList<>();
            List<SortableItem> bottomLabels = new ArrayList<>();
            int sumTop = 0;
            int sumBottom = 0;

            for (SortableItem si : items) {
                int width = fm.stringWidth(si.text.split("\n")[0]);
                if (si.position == LabelPosition.ABOVE) {
                    sumTop += width;
                    topLabels.add(si);
                } else if (si.position == LabelPosition.BELOW) {
                    sumBottom += width;
                    bottomLabels.add(si);
                }
            }

            int dimension = right - left;
            int areaDimension = areaMaxX - areaMinX;
            spreadLabels(fm, left, areaMinX, topLabels, sumTop, dimension, areaDimension);
            spreadLabels(fm, left, areaMinX, bottomLabels, sumBottom, dimension, areaDimension);
            Color clr = g2.getColor();

            for (SortableItem si : items) {
                g2.setColor(Color.BLACK);
                int lineX = 0;
                boolean isFirst = true;
                int givenY;
                // ABOVE labels start 5 pixels from the top and BELOW labels at textBase. Any other
                // position starts one line above meanX, which here serves as a y value.
                if (si.position == LabelPosition.ABOVE) {
                    givenY = 5;
                } else if (si.position == LabelPosition.BELOW) {
                    givenY = textBase;
                } else {
                    givenY = meanX - fm.getHeight();
                }

                String[] lines = si.text.split("\n");
                // tempY advances before each line, so a one-line BELOW label has its baseline two
                // lines below textBase.
                if (si.position == LabelPosition.BELOW && lines.length == 1) {
                    givenY += fm.getHeight();
                }

                var tempY = givenY;

                for (String line : lines) {
                    tempY += fm.getHeight();
                    int labelWidth = fm.stringWidth(line);
                    int centerX = 0;
                    int tx;
                    // LEFT and RIGHT labels sit outside the area by the width of "mm". Alignment 0
                    // ends the text at textX, 1 centres it on textX and 2 starts it there; centerX
                    // stays 0 for LEFT and RIGHT.
                    if (si.position == LabelPosition.LEFT) {
                        tx = areaMinX - labelWidth - fm.stringWidth("mm");
                    } else if (si.position == LabelPosition.RIGHT) {
                        tx = areaMaxX + fm.stringWidth("mm");
                    } else if (si.alignment == 0) {
                        tx = (int)(si.textX - labelWidth);
                        centerX = (int)(si.textX - labelWidth / 2);
                    } else if (si.alignment == 1) {
                        tx = (int)(si.textX - labelWidth / 2);
                        centerX = (int)si.textX;
                    } else {
                        tx = (int)si.textX;
                        centerX = (int)(si.textX + labelWidth / 2);
                    }

                    // The right limit is applied last, so text wider than the plot starts left of
                    // left.
                    tx = Math.min(Math.max(tx, left), right - labelWidth);
                    this.drawText(line, tx, tempY, g2, fm);
                    // The connector starts at the centre of the first line, or of the last line
                    // for ABOVE labels, whose connector hangs below the text.
                    if (si.position == LabelPosition.ABOVE || isFirst) {
                        lineX = centerX;
                    }

                    isFirst = false;
                }

                // ABOVE connectors start 5 pixels under the last line; the others start 3 pixels
                // below the label's starting y.
                if (si.position == LabelPosition.ABOVE) {
                    givenY = tempY + 5;
                } else {
                    givenY += 3;
                }

                if (si.anchorX >= 0.0F) {
                    g2.setColor(bandColor);
                    g2.drawLine(lineX, givenY, (int)si.anchorX, (int)si.anchorY);
                }
            }

            Stroke s = g2.getStroke();
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(1.0F));
            // The frame height runs from border.y down to textBase, so it follows the lowest text
            // rather than border.height.
            g2.drawRect(border.x, border.y, border.width, textBase - border.y);
            g2.setStroke(s);
            g2.setColor(clr);
        }
    }

    /**
     * Places two or more labels left to right, each left-aligned (alignment 2) with equal gaps. If
     * their widths plus one "mm" per gap fit the area width, they spread over the area from
     * areaMinX; otherwise they spread over the full width from left. For example, area 300 and
     * widths summing to 120 over four labels give a gap of (300 - 120) / 3 = 60. A single label is
     * centred on its anchor.
     */
    private static void spreadLabels(FontMetrics fm, int left, int areaMinX, List<SortableItem> items, int sumLabels, int dimension, int areaDimension) {
        int mmWidth = fm.stringWidth("mm");
        int size = items.size();
        if (size > 1) {
            int gap;
            int initial;
            if (sumLabels + (size - 1) * mmWidth < areaDimension) {
                gap = (areaDimension - sumLabels) / (size - 1);
                initial = areaMinX;
            } else {
                gap = (dimension - sumLabels) / (size - 1);
                initial = left;
            }

            int xStart = initial;

            for (SortableItem item : items) {
                item.textX = xStart;
                item.alignment = 2;
                xStart += gap + fm.stringWidth(item.text.split("\n")[0]);
            }
        } else if (size == 1) {
            SortableItem si = items.get(0);
            si.textX = si.anchorX;
            si.alignment = 1;
        }

    }

    protected Rectangle2D drawText(String text, int tx, int ty, Graphics2D g2, FontMetrics fm) {
        // Draws with the baseline at ty and returns the text bounds in graphics coordinates.
        return this.drawTextLayout(text, tx, ty, g2, fm, false);
    }

    protected Rectangle2D drawTextLayout(String text, int tx, int ty, Graphics2D g2, FontMetrics fm, boolean measureOnly) {
        if (text.isEmpty()) {
            // TextLayout rejects an empty string, so a single space is measured and drawn instead.
            text = " ";
        }

        TextLayout layout = new TextLayout(this.buildAttributedText(text, fm).getIterator(), fm.getFontRenderContext());
        if (!measureOnly) {
            layout.draw(g2, (float)tx, (float)ty);
        }

        Rectangle2D rect = layout.getBounds();
        // Layout bounds are relative to the baseline origin, so they are shifted by tx and ty.
        rect.setRect((double)tx + rect.getX(), (double)ty + rect.getY(), rect.getWidth(), rect.getHeight());
        return rect;
    }

    /**
     * Assigns a font to each char: the metrics' font when it can show the char, otherwise the
     * first provider font from index 1 on that can.
     */
    private AttributedString buildAttributedText(String text, FontMetrics fm) {
        AttributedString as = new AttributedString(text);

        for(int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (!fm.getFont().canDisplay(c)) {
                boolean found = false;

                // look for a fallback font that can display the character
                for(int fontIndex = 1; fontIndex < this.fontProvider.getFontNameCount(); ++fontIndex) {
                    Font font = this.getStyledFont(fontIndex, fm.getFont().getStyle(), fm.getFont().getSize());
                    if (font.canDisplay(c)) {
                        as.addAttribute(TextAttribute.FONT, font, i, i + 1);
                        found = true;
                        break;
                    }
                }

                // A char that no font can show alone may begin a surrogate pair. A code point
                // above 65535 is then checked as a whole, first in the primary font and then in
                // the fallbacks, and the attribute covers both chars.
                if (!found) {
                    int codePoint = text.codePointAt(i);
                    if (codePoint > 65535) {
                        if (!fm.getFont().canDisplay(codePoint)) {
                            for(int j = 1; j < this.fontProvider.getFontNameCount(); ++j) {
                                Font font = this.getStyledFont(j, fm.getFont().getStyle(), fm.getFont().getSize());
                                if (font.canDisplay(codePoint)) {
                                    as.addAttribute(TextAttribute.FONT, font, i, i + 2);
                                    found = true;
                                    break;
                                }
                            }
                        } else {
                            as.addAttribute(TextAttribute.FONT, fm.getFont(), i, i + 2);
                            found = true;
                        }

                        if (found) {
                            // Skips the low surrogate, which the two-char attribute already
                            // covers.
                            ++i;
                        }
                    }
                }

                // When nothing fits, the primary font is kept and the char is logged at FINE
                // level.
                if (!found) {
                    LOGGER.fine("unsupported char \"" + c + "\" found while painting text");
                    as.addAttribute(TextAttribute.FONT, fm.getFont(), i, i + 1);
                }
            } else {
                as.addAttribute(TextAttribute.FONT, fm.getFont(), i, i + 1);
            }
        }

        return as;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getGap() {
        return this.gap;
    }

    /**
     * Returns one "(N%)" string per number, giving its rounded share of preferred width minus
     * extra width; 30 of 120 gives "(25%)". When that width is zero or negative, the list is
     * empty.
     */
    protected List<String> formatPercentages(DataSet dataSet) {
        List<String> ret = new ArrayList<>();
        int maxWidth = dataSet.getPreferredWidth() - dataSet.getExtraWidth();
        if (maxWidth > 0) {
            for(Object number : dataSet.getNumbers()) {
                var percentage = Math.round(((Number) number).doubleValue() / maxWidth * 100.0);
                ret.add("(" + percentage + "%)");
            }
        }

        return ret;
    }
}
