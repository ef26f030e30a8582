/*
 * Paints a bar histogram into a Graphics2D and returns the height it used, measured from the top
 * of the bounds. paint draws the header lines, then collectTicks fills a fresh BarLayout with
 * label texts, label pixels and marked ticks. It then either takes the text-only path, or scales
 * and draws the bars, the axis with ticks, the value labels, the forks, and the half-maximum line
 * and label. The BarLayout lists and the markPositions field carry positions between these steps.
 * collectTicks must run before drawTicks, and drawBars and drawTicks must both run before
 * drawMidLabel.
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
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bar histogram renderer: draws one bar per sample, the tick axis with answer labels, optional
 * mean forks for the main and compare data sets, a dashed half-maximum line, and legend callouts.
 * Fresh BarLayout state is built on every paint call.
 */
public class RowRenderer2 extends AbstractHistogramRenderer {
    
    /**
     * Written to only by centerLabelX, at FINE level.
     */
    private static final Logger LOGGER = Logger.getLogger(RowRenderer2.class.getName());

    public RowRenderer2(SettingsMap colorKeys, FontSpec fontSpec) {

        super(colorKeys, fontSpec);
    }

    /**
     * Positions inside are relative to maxBounds and get maxBounds.x or maxBounds.y added only
     * when drawing. The returned height adds offsetY back, so it is relative to bounds.
     */
    @Override
    public int paint(Graphics2D g, Dimension bounds, DataSet dataSet, DataSet dataSetCompare, DataSet labels1, DataSet value, DataSet labels3, DataSet labels4) {

        int addBottom = 0;
        BarLayout layout = new BarLayout();

        SwingHelpers.applyRenderHints(g);

        g.setStroke(new BasicStroke(2 * strokeWidth));

        // labels is inherited and filled with legend callouts by drawBar during this call.
        // Clearing it stops the callouts of an earlier paint from being placed again.
        labels.clear();
        g.setFont(getFont(Font.PLAIN, (float) fontSize));
        FontMetrics fm = g.getFontMetrics();

        // Everything below is positioned inside maxBounds; offsetY is the space the legend area
        // leaves at the top of bounds.
        Rectangle maxBounds = computeLegendArea(bounds, settings, fm);

        int offsetY = bounds.height - maxBounds.height;
        int lineHeight = fm.getHeight();

        // inc is the height of the header lines drawn so far. Each new header line is drawn at inc
        // + lineHeight, so a second line sits one line below the first.
        int inc = 0;
        List<String> topRightText = new ArrayList<String>(10);
        List<Color> topRightColors = new ArrayList<Color>(10);

        // Every header line drawn here pushes the bars down by one line plus 2 pixels through
        // addBottom.
        collectLabels(dataSet, dataSetCompare, topRightText, topRightColors);
        if (!topRightText.isEmpty()) {
            Color oldColor = g.getColor();
            g.setColor(settings.getColor(ColorKey.HISTO_TOPRIGHT_COLOR));
            drawLegendEntries(g, maxBounds, fm, topRightText, topRightColors, inc + lineHeight);
            inc += lineHeight;
            addBottom += lineHeight + 2;
            g.setColor(oldColor);
        }
        // A null result means no scale line is drawn and no space is reserved for it.
        String[] scaleTexts = getScaleTexts();
        if (scaleTexts != null) {
            Color oldColor = g.getColor();
            g.setColor(Color.BLACK);
            drawScaleMarks(g, maxBounds, fm, scaleTexts, inc + lineHeight);
            g.setColor(oldColor);
            inc += lineHeight;
            addBottom += lineHeight + 2;
        }

        boolean visualizeAnswers = settings.getBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS);


        int maxVisualizeAnswers = settings.getInteger(ColorKey.DETAIL_MAX_VISUALIZE_ANSWERS);
        boolean drawForkStandardDeviation = settings.getBoolean(ColorKey.DRAW_FORK_STDDEV);
        List<? extends Number> items = dataSet.getNumbers();

        // With no samples, the division gives infinity for a positive width, so minWidth falls
        // back to the 8-point cap.
        int sampleCount = dataSet.getSampleCount();
        // fitsLabels returns true when the padded labels are wider than the plot, so a true
        // fitLabels means the labels overflow.
        boolean fitLabels = fitsLabels(maxBounds, dataSet, g);
        // Slot width per sample, capped at an 8-point text height. With 400 pixels and 20 samples
        // the slot is 20 unless the cap is smaller.
        double minWidth = Math.min(maxBounds.getWidth() / sampleCount, UnitConverter.textHeight(8.0f));

        // A zero step means the slots are too narrow for outlines, so outlines are never drawn
        // then, whatever the setting says.
        int step = computeStep(minWidth, sampleCount, items, g);
        boolean drawOutlines = false;
        if (step > 0 && settings.getBoolean(ColorKey.HISTO_DRAW_OUTLINES)) {
            drawOutlines = true;
        }

        int j = 1;

        // j is the label interval. It stays 1 unless the data is selectable and the labels
        // overflow the width.
        if (dataSet.isSelectable() && fitLabels) {
            j = computeInterval(sampleCount);
        }
        // collectTicks also recreates markPositions, which drawTicks appends to, so it has to run
        // before any drawTicks call.
        int xtick = collectTicks(layout, j, minWidth, dataSet);

        // evLines, computed for the collected labels and the plot width, sizes the label band.
        // With a 16-pixel line, an ascent of 12 and two rows, heightLabels is 32 + 8 = 40.
        int evLines = computeLabelRows(layout.labelPositions, g, layout.labels, maxBounds.width);
        // For a 16-pixel line height, this is 4 pixels.
        int heightPlus = fm.getHeight() / 4; // space.
        // The label band is capped at three wrapped rows plus two-thirds of an ascent. More rows
        // are clipped from the height budget.
        int heightLabels = fm.getHeight() * Math.min(evLines, 3) + (int) ((double)(fm.getAscent())*2d/3d);
        boolean showLabel = true;

        // Labels are dropped only when all of these hold: they wrap past three rows, the items are
        // not integers, and too many remain after thinning by j. A limit of 0 disables this.
        if (maxVisualizeAnswers != 0 && evLines > 3 && !dataSet.containsIntegers() && dataSet.getItems().size() / j > maxVisualizeAnswers) {
            showLabel = false;
        }
        // Text-only mode with no bars. Non-integer data returns right after the wrapped text, and
        // integer data adds only the axis and the forks.
        if (!visualizeAnswers) {
            int heighttext;
            Color oldColor = g.getColor();
            g.setColor(Color.BLACK);
            // heighttext is the wrapped-text height plus offsetY. The axis, labels and forks of
            // this path are all placed from it.
            int textHeight = drawWrappedText(g, maxBounds, dataSet.computeWidth(), inc + lineHeight);
            heighttext = textHeight + offsetY;
            g.setColor(oldColor);
            if (!dataSet.containsIntegers()) {
                return heighttext;
            }

            // This path calls drawTicks with labelAllTicks false and a min of 0. Only end ticks,
            // marked ticks and ticks at index multiples of the mark interval are drawn.
            drawTicks(g, maxBounds, heighttext, sampleCount, minWidth, layout, false, settings.getInteger(ColorKey.HISTO_MARK_INTERVAL), 0);

            if (showLabel) {
                drawValueLabels(g, dataSet, layout.labels, layout.labelPositions, heighttext, false, maxBounds);
            }
            int textbelow = 0;
            if (dataSetCompare != null && settings.getBoolean(ColorKey.DRAW_SECONDARY_FORK)) {
                // The compare fork is placed with a bias of 0, straight from heighttext.
                // Subtracting maxBounds.y makes its bottom relative to the plot.
                textbelow = drawSecondaryFork(g, maxBounds, dataSet, dataSetCompare,
                        heighttext, 0, heightLabels + 15 + lineHeight + heightPlus, minWidth, fm.getAscent(), true,
                        drawForkStandardDeviation, layout) -
                        maxBounds.y;
            }
            // Without a primary fork, the returned height is the text height plus the label band
            // when labels are shown.
            int textabove = heighttext + (showLabel ? heightLabels : 0);
            if (settings.getBoolean(ColorKey.DRAW_PRIMARY_FORK) && dataSet.isFixed()) {
                Color forkColor = settings.getColor(ColorKey.PRIMARY_FORK_COLOR);
                List<Integer> answers = dataSet.getIntegers();
                double[] forkAnswers = dataSet.getStats();
                // xP is the centre of the first slot. The right pixel end passed along is the
                // centre of the last slot, sampleCount - 1 slot widths further.
                int xP = toRoundedPixels(0, minWidth) + maxBounds.x;
                int[] answerBounds = getAnswerBounds(forkAnswers[0], dataSet, xP, xP + (int) (minWidth * (sampleCount - 1)), minWidth);
                int x1 = answerBounds[3];
                int x2 = answerBounds[4];
                double mean = dataSet.getMean();
                // Index 2 of drawBoxPlot's result is used as the fork's bottom y. Subtracting
                // maxBounds.y makes it comparable with textbelow.
                textabove = drawBoxPlot(g, forkColor, forkColor, x1, maxBounds.y +
                        heighttext + heightLabels,
                        x2 - x1, 15, answerBounds[0], answerBounds[1],
                        answers, forkAnswers, true, maxBounds.x, (int) maxBounds.getMaxX(), mean,
                        drawForkStandardDeviation, settings.getBoolean(ColorKey.INSERT_LEGEND), false, true, true, true, dataSet)[2] - maxBounds.y;
            }
            // Whichever fork reaches lower decides the returned height.
            if (textbelow > textabove) {
                textabove = textbelow;
            }

            return textabove;
        }

        // bars start below the lines printed at the top
        int adjust = addBottom;
        // The bar height budget shrinks by the header lines, the label band, and one fork band for
        // each fork drawn below the bars.
        int height = maxBounds.height - addBottom ;
        if (showLabel) {
            height -= heightLabels;
        }

        // Example: a 300-pixel area with 18 pixels of header and a 40-pixel label band leaves 242.
        // A 16-pixel line with heightPlus 4 then takes 35 more for this fork band, leaving 207.
        if (settings.getBoolean(ColorKey.DRAW_PRIMARY_FORK) && dataSet.containsIntegers()) {
            height -= 15 + heightPlus + lineHeight;
        }

        if (drawOutlines) {
            // The compound assignment truncates twice strokeWidth to int. The bars, axis and
            // labels all move down by this amount when outlines are drawn.
            adjust += 2 * strokeWidth;
        }

        // The tallest bar scales to height. A subclass may include the compare set here.
        Number maxItems = computeTotal(dataSet, dataSetCompare);
        int textbelow = 0;
        if (dataSetCompare != null && settings.getBoolean(ColorKey.DRAW_SECONDARY_FORK)) {

            // The compare fork band is taken off height before the fork is drawn, so the fork is
            // placed below the already reduced bar area.
            height -= 15 + heightPlus + lineHeight;
            textbelow = drawSecondaryFork(g, maxBounds, dataSet, dataSetCompare, height, adjust, heightLabels + 15 + lineHeight + heightPlus, minWidth, fm.getAscent(), drawOutlines, drawForkStandardDeviation, layout) - maxBounds.y;
        }
        boolean showabsoluteNumber = true;
        // Absolute counts go on the bars only if the widest count fits the slot with 2 pixels of
        // margin on each side. Otherwise the half-maximum guide line stands in for them.
        if (fm.stringWidth("" + maxItems) > minWidth - 4) {
            showabsoluteNumber = false;
        }

        if (!showabsoluteNumber &&
            settings.getBoolean(ColorKey.HISTO_PRINT_Y_AXIS_CENTER) && maxItems.intValue() > 0) {

            drawMidLine(g, maxBounds, height, maxItems, adjust);
        }
        List<? extends Number> itemsCompare = null;

        // showSecondaryValues is false in this class. When it returns true and a compare set is
        // given, each bar label reads main count/compare count.
        if (showSecondaryValues() && dataSetCompare != null) {
            itemsCompare = dataSetCompare.getNumbers();
        }

        TexturedShapePainter hatchPainter = null;
        // A non-null painter makes drawBar fill with the texture and makes drawLabel use its
        // hatched colour rules.
        if (settings.getBoolean(ColorKey.DETAIL_HATCH_FILLING)) {
            hatchPainter = new TexturedShapePainter(settings.getColor(ColorKey.DETAIL_FILL_COLOR), (int) strokeWidth);
        }

        // Must run before drawTicks and drawMidLabel: it fills layout.barTops, which findLabelX
        // pairs index by index with layout.tickPositions.
        drawBars(g, maxBounds, items, itemsCompare, height, adjust, maxItems, sampleCount, minWidth, drawOutlines,
                showabsoluteNumber, settings.getColor(ColorKey.DETAIL_FILL_COLOR), layout, hatchPainter, formatPercentages(dataSet));

        // With up to 100 samples every tick is drawn and the configured interval thickens some.
        // Above that, only every gapSize-th tick is drawn. A gapSize of 0 (for example 60 samples
        // with j of 1) leaves only the end and marked ticks.
        final boolean printAllTicks = sampleCount <= 100;
        // Example above 100 samples: 300 samples with j of 1 give a gapSize of 6; with j of 50
        // they give 5.
        final int gapSize;

        if (printAllTicks) {
            gapSize = settings.getInteger(ColorKey.HISTO_MARK_INTERVAL);
        } else {
            if (j > 1) {
                gapSize = j / 10;
            } else {
                gapSize = sampleCount / 50;
            }
        }

        // The axis is drawn at the bottom of the bar area, height + adjust. xtick makes the thick
        // ticks fall on answer values, not on indices.
        drawTicks(g, maxBounds, height + adjust, sampleCount, minWidth, layout, printAllTicks, gapSize, xtick);
        // textHeight tracks the lowest drawn element relative to maxBounds. It grows by the label
        // band and is replaced by the fork bottom when a fork is drawn.
        int textHeight = height + adjust;

        if (showLabel) {
            drawValueLabels(g, dataSet, layout.labels, layout.labelPositions, height + adjust, true, maxBounds);
            textHeight += heightLabels;
        }
        if (settings.getBoolean(ColorKey.DRAW_PRIMARY_FORK) && dataSet.isFixed()) {
            Color forkColor = settings.getColor(ColorKey.PRIMARY_FORK_COLOR);
            List<Integer> answers = dataSet.getIntegers();
            double[] forkAnswers = dataSet.getStats();
            int x0 = toRoundedPixels(0, minWidth) + maxBounds.x;
            int x1 = toRoundedPixels(0, minWidth) + maxBounds.x + (int) (minWidth * (sampleCount - 1));
            int[] answerBounds = getAnswerBounds(forkAnswers[0], dataSet, x0, x1, minWidth);
            int x2 = answerBounds[3];
            int x3 = answerBounds[4];

            double mean = dataSet.getMean();
            boolean valid = dataSet.isValid();

            // The fork sits below the axis and label band. Its returned bottom becomes the new
            // text height.
            textHeight = drawBoxPlot(g, forkColor, forkColor, x2, maxBounds.y +
                    height + adjust + heightLabels,
                    x3 - x2, 15, answerBounds[0], answerBounds[1],
                    answers, forkAnswers, valid, maxBounds.x, (int) maxBounds.getMaxX(), mean,
                    drawForkStandardDeviation, settings.getBoolean(ColorKey.INSERT_LEGEND), false, true, true, true, dataSet)[2] - maxBounds.y;
        }
        if (textbelow > textHeight) {
            textHeight = textbelow;
        }

        if (!showabsoluteNumber &&
            settings.getBoolean(ColorKey.HISTO_PRINT_Y_AXIS_CENTER) && maxItems.intValue() > 0) {
            // Placed last so it can search the finished bar tops and tick positions for a free
            // spot.
            drawMidLabel(g, maxBounds, height, adjust, maxItems, minWidth, layout);
        }
        // Legend callouts gathered during drawBar are placed below the chart content.
        drawLabels(g, labels, fm, textHeight+offsetY/2, 5, (int)bounds.getWidth() - 5, maxBounds.x, (int) maxBounds.getMaxX(), height + adjust + maxBounds.y, maxBounds, bounds);

        // Example: a textHeight of 260 with 30 pixels of legend area above gives 290.
        return textHeight + offsetY;
    }

    /**
     * Hook read by paint. When it returns true and a compare set is present, bar labels show both
     * counts.
     */
    protected boolean showSecondaryValues() {

        return false;
    }

    /**
     * Compute the x axis interval for labelling answers <code>j</code>.
     *
     * @param answerCount number of answers
     * @return x axis interval between labels
     */
    private Integer computeInterval(final int answerCount) {
        if (answerCount <= 11) {
            return 1;
        }
        // Example: for 60 answers, the trials 1, 2 and 5 all leave more than 11 labels and become
        // 10, 20 and 50; the next pass stops at 10, since 60/10 is 6. For 30 answers, the first
        // pass stops at 5. The configured answer interval is a lower bound on the result.
        int[] trials = new int[]{1, 2, 5};
        final int maxAnswers = 11;
        int interval = 0;

        do {
            // A trial that still leaves too many labels is multiplied by 10 in place, so the next
            // pass of the outer loop tries the next decade.
            for (int j = 0; j < 3; j++ ) {
                interval = trials[j];
                if (answerCount / interval > maxAnswers) {
                    trials[j] *= 10;
                } else {
                    break;
                }
            }
        } while (answerCount / interval > maxAnswers);

        return Math.max(settings.getInteger(ColorKey.HISTO_ANSWER_INTERVAL), interval);
    }

    /**
     * Appends the count texts of the main set to the given list. paint draws them as one header
     * line when the list is not empty.
     */
    public void collectLabels(DataSet dataSet, DataSet dataSetCompare, List<String> label, List<Color> helpLineColors) {
        final List<String> countLabels = buildCountLabels(dataSet);

        label.addAll(countLabels);
    }

    /**
     * The result holds {lower value, upper value, value count, left pixel, right pixel}. If the
     * data is linear or the mean lies outside the values, the whole range and the passed pixel
     * ends are used. Otherwise the two neighbouring values around the mean are used.
     */
    protected int[] getAnswerBounds(double mean, DataSet dataSet, int bottom, int bottomCompare, double minWidth) {
        int n = dataSet.getIntegerCount();
        int x1;
        int x2;
        int outerLeft;
        int outerRight;
        if (dataSet.isLinear() || mean < dataSet.getInteger(0) ||
                mean >= dataSet.getInteger(n - 1)) {
            x1 = dataSet.getInteger(0);
            x2 = dataSet.getInteger(n - 1);
            outerLeft = bottom;
            outerRight = bottomCompare;
        } else {
            // Example: values 1 to 5 with a mean of 2.4 stop the loop at j = 2 (value 3). This
            // gives the bounds 2 and 3 and the pixel centres of slots 1 and 2.
            int j = 0;
            // This loop ends because the else branch is reached only when the mean is below the
            // last value. j is at least 1 because the mean is at or above the first value.
            while (dataSet.getInteger(j) <= mean) {
                j++;
            }
            x1 = dataSet.getInteger(j - 1);
            x2 = dataSet.getInteger(j);

            // These pixels are relative to the plot and carry no bounds.x offset, unlike the pixel
            // ends passed in.
            outerLeft = toRoundedPixels(j - 1, minWidth);
            outerRight = toRoundedPixels(j, minWidth);

        }
        int[] result = new int[5];

        result[0] = x1;
        result[1] = x2;
        result[2] = n;
        result[3] = outerLeft;
        result[4] = outerRight;
        return result;
    }

    /**
     * maxY is the axis y relative to bounds, and there is one tick per sample. labelAllTicks draws
     * every tick, gapSize selects the thick ticks, and min is the first answer value.
     */
    protected void drawTicks(Graphics2D g, Rectangle bounds, int maxY, int numTicks, double width,
            BarLayout layout, boolean labelAllTicks, int gapSize, int min) {

        Color oldColor = g.getColor();

        g.setColor(Color.BLACK);
        Stroke oldStroke = g.getStroke();

        g.setStroke(new BasicStroke(strokeWidth));

        // maxY is relative to bounds; the axis runs the full plot width.
        final int y1 = maxY + bounds.y;

        g.drawLine(bounds.x, y1, (int) bounds.getMaxX(), y1);

        for (int i = 0; i < numTicks; i++) {

            int x2 = toRoundedPixels(i, width) + bounds.x;
            // min shifts the index to the real answer value, so thick ticks fall on multiples of
            // gapSize in data terms.
            boolean thicker = gapSize > 0 && (i + min) % gapSize == 0;
            final boolean printTick = labelAllTicks || i == 0 || i == numTicks - 1 ||
                    thicker || layout.markedTicks.contains(i);
            if (printTick) {
                // Example: with gapSize 5 and min 1, index 4 (answer 5) is thick. A normal tick
                // rises 3 pixels above the axis, and a thick one 5 when all ticks are drawn.
                int y0 = y1 - 3;
                if (labelAllTicks && thicker) {
                    y0 -= 2;
                }
                // Marked ticks, which carry a label, also extend 3 pixels below the axis.
                if (layout.markedTicks.contains(i)) {
                    g.drawLine(x2, y1 + 3, x2, y0);
                } else {
                    g.drawLine(x2, y1, x2, y0);
                }
            }
            // A position is recorded for every sample, drawn or not, so the tick indices stay
            // aligned with barTops.
            layout.tickPositions.add(x2);
            // markPositions is created in collectTicks, so drawTicks needs that call first or the
            // list is null.
            markPositions.add(x2);

        }

        g.setStroke(oldStroke);

        g.setColor(oldColor);
    }

    /**
     * This is the y offset of the half-maximum line from the top of the bar area. For height 100
     * and a total of 7: round(3.5) is 4, 4*100/7 is 57.14, so the result is 100 - 57 = 43. A total
     * of 1 or less gives 0.
     */
    private int yOffset(int height, double totalNumber) {
        int result = 0;
        if (totalNumber > 1) {
            result = height - (int) (Math.round(totalNumber / 2d) * height / totalNumber);
        }
        return result;
    }

    protected void drawMidLine(Graphics2D g, Rectangle bounds, int height, Number totalNumber, int bias) {

        Stroke oldStroke = g.getStroke();

        Color oldCol = g.getColor();
        g.setColor(Color.DARK_GRAY);
        g.setStroke(SwingHelpers.createDashedStroke(strokeWidth));
        int y = yOffset(height, totalNumber.intValue()) + bounds.y + bias;
        // bias moves the line down by the same amount as the bars, so the line stays on their
        // scale.
        g.drawLine(bounds.x, y, bounds.width, y);
        g.setColor(oldCol);
        g.setStroke(oldStroke);
    }

    protected void drawMidLabel(Graphics2D g, Rectangle bounds, int height, int bias, Number maxItems, double minWidth, BarLayout layout) {
        // For a maximum below 2 the rounded half is 0 or a fraction, so no label is drawn.
        if (maxItems.intValue() / 2 == 0) {
            return;
        }
        Color oldColor = g.getColor();
        g.setColor(Color.DARK_GRAY);
        FontMetrics fm = g.getFontMetrics();
        // Example: a maximum of 7 gives the text for 4, the same rounded half that yOffset uses.
        String text = settings.getDecimalFormat(ColorKey.NUMBER_FORMATTER).format(Math.round(maxItems.doubleValue() / 2d));
        int width = fm.stringWidth(text);
        int yOffset = yOffset(height, maxItems.intValue());
        int yStart = -1;
        int xPos = -1;
        // The first choice is a spot below the line, where the bars are taller than it, trying one
        // line lower first.
        for (int option : new int[]{yOffset + fm.getHeight(), yOffset}) {
            // yStart is absolute but never less than 1.1 line heights, so the text is not cut off
            // at the top of the drawing.
            yStart = (int) Math.max(option + bounds.y, fm.getHeight() * 1.1);
            xPos = findLabelX(minWidth, layout, width, option, true);
            if (xPos >= 0) {
                break;
            }
        }
        // If nothing fits below, the label goes above the line in empty space and is drawn white.
        // The last resort is x = 5.
        if (xPos < 0) {
            yOffset = yOffset(height, maxItems.intValue());
            // downmost location not fitting, try also above ...
            for (int option : new int[]{yOffset - fm.getHeight(), yOffset}) {
                yStart = (int) Math.max(option + fm.getHeight() + bounds.y, fm.getHeight() * 1.1);
                xPos = findLabelX(minWidth, layout, width, option, false);
                if (xPos >= 0) {
                    break;
                }
            }
            if (xPos < 0) { // ...  doesn't fit there neither ... whatever
                xPos = 5;
            }

            g.setColor(Color.WHITE);
        }


        // The text is drawn 2 pixels above yStart and shifted down by bias, like the bars.
        drawText(text, xPos, yStart - 2 + bias, g, fm);

        g.setColor(oldColor);
    }

    /**
     * Finds a run of consecutive slots whose bar tops are on the wanted side of yPos and that is
     * wide enough for the label. It returns the left x that centres the label on the run, or -1.
     * xNext starts at minus half the label width, so the run must span about 1.5 label widths.
     */
    public static int findLabelX(final double minWidth, final BarLayout layout, final int width, final int yPos,
                                 final boolean goDown) {
        int xStart = -1;
        // Example: a label 20 pixels wide over 10-pixel slots. xNext goes -10, 0, 10, 20 across
        // three qualifying slots, so the label is centred between the first and third tick. A slot
        // on the wrong side of yPos resets the run.
        int xNext = -width / 2;
        for (int i = 0; i < layout.barTops.size(); i++) {
            int y = layout.barTops.get(i);
            if (goDown ? y < yPos : y >= yPos) {
                xNext = -width / 2;
                xStart = -1;
            } else {
                if (xStart == -1) {
                    xStart = layout.tickPositions.get(i);
                }
                xNext += minWidth;
                if (xNext >= width) {
                    xStart = (xStart + layout.tickPositions.get(i)) / 2 - width / 2;
                    break;
                }
            }
        }
        // Only a break leaves xNext at or above width. A run still too short at the last slot, or
        // an empty barTops list, gives -1.
        if (xNext < width) {
            return -1;
        } else {
            return xStart;
        }
    }

    /**
     * The tallest main bar sets the scale; the compare set is not read here.
     */
    protected Number computeTotal(DataSet dataSet, DataSet dataSetCompare) {
        return maxValue(dataSet.getNumbers());
    }

    /**
     * Returns true as soon as the summed label widths, each padded by "mm", exceed the plot width.
     * When FORCE_VISUALIZE_ANSWERS is set it always returns false.
     */
    protected final boolean fitsLabels(Rectangle bounds, DataSet dataSet, Graphics2D g) {
        if (!settings.getBoolean(ColorKey.FORCE_VISUALIZE_ANSWERS)) {
            FontMetrics fm = g.getFontMetrics();
            double w0 = bounds.getWidth();
            for (Object answer : dataSet.getItems()) {
                int w1 = fm.stringWidth(answer + "mm");

                w0 -= w1;
                if (w0 < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    protected int computeStep(double minWidth, int i, List<? extends Number> items, Graphics2D g) {
        // Outline inset is a tenth of the slot width, and below 3 pixels it is 0. A slot of 25
        // gives 0, and a slot of 30 gives 3.
        int step = (int) (minWidth / 10d);
        if (step < 3) {
            step = 0;
        }
        return step;
    }

    protected final void drawBars(Graphics2D g, Rectangle bounds, List<? extends Number> items, List<? extends Number> items2, int height, int bias,
            Number maxItems, int n, double width,
            boolean drawOutlines, boolean showabsoluteNumber, Color fillColor, BarLayout layout, TexturedShapePainter texturedShapePainter, List<String> pstack) {

        // Each bar is inset by outlineWidth on both sides of its slot. outlineWidth is 0 for slots
        // narrower than 30 pixels.
        int outlineWidth = computeStep(width, n, items, g);
        
        // hasLongLabel turns true when any percentage label is at least one slot wide. Odd bars
        // then lift their percentage label by a different amount, so neighbouring labels are
        // staggered.
        boolean hasLongLabel = false;
        if (settings.getBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER)) {
            int totalItems = 0;
            for (int i = 0; i < n; i++) {
                // The compound assignment truncates each running sum to int. Only whether the
                // total is positive matters here.
                totalItems += items.get(i).doubleValue();
            }
            if (totalItems > 0) {
                FontMetrics fm = g.getFontMetrics();
                for (String s2 : pstack) {
                    int w0 = fm.stringWidth(s2);
                    // width in pixels is now computed....
                    if (w0 >= width) {
                        hasLongLabel = true;
                        break;
                    }
                }
            }
        }
        final Double threshold = settings.getDouble(ColorKey.HISTO_THRESHOLD);
        final Color colorBelow = settings.getColor(ColorKey.HISTO_COLOR_BELOW_THRESHOLD);
        for (int i = 0; i < n; i++) {

            Color barColor = fillColor;
            Double x = items.get(i).doubleValue();
            int barHeight = 0;
            double d0 = maxItems.doubleValue();

            if (d0 > 0) {
                // Bars scale linearly so that maxItems fills the whole height. A maximum of 0
                // leaves every bar at 0 height.
                barHeight = (int) (x * height / d0);
            }
            // startX is relative to bounds.x; drawBar adds bounds.x and bounds.y.
            int startX = toPixels(width, i) + outlineWidth;
            // Example: a value of 3 with a height of 200 and a maximum of 8 gives a 75-pixel bar,
            // so startY is 125 plus bias.
            int startY = height - barHeight + bias;

            int barWidth = barWidth(width, i, outlineWidth);
            
            // A NaN threshold disables the below-threshold colour.
            if (!threshold.isNaN() && x < threshold &&  colorBelow != null) {
                barColor = colorBelow;
            }

            String pstackLabel = null;
            int posstack = 0;
            if (settings.getBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER) && !pstack.isEmpty()) {
                // pstack must hold one entry per sample when it is not empty.
                pstackLabel = pstack.get(i);
                posstack = 1;
                if (hasLongLabel && i % 2 == 1) {
                    posstack = 2;

                }
            }
            String label = null;

            // Bars with a value of 0 get no count label.
            if (showabsoluteNumber && x > 0) {
               
                final DecimalFormat decimalFormat = settings.getDecimalFormat(ColorKey.NUMBER_FORMATTER);
                label = decimalFormat.format(x);
                if (items2 != null) {
                    label = label + "/" + decimalFormat.format(items2.get(i).doubleValue());
                }
            }
            drawBar(g, bounds, height, bias, width, barWidth, barHeight, startX, startY, i, label, pstackLabel, posstack, barColor,
                    drawOutlines, texturedShapePainter);

            // barTops gets one entry per bar, empty bars included, in sample order, so it lines up
            // with tickPositions index by index.
            layout.barTops.add(startY);

        }
    }

    protected void drawBar(Graphics2D g, Rectangle bounds, int height, int bias, double width, int barWidth, int barHeight,
            int startX, int startY, int i, String text, String pstackLabel, int posstack, Color fillColor, boolean drawOutlines,
            TexturedShapePainter texturedShapePainter) {

        // A width of 0 is raised to 1, so every bar is at least one pixel wide.
        if (barWidth == 0) {
            barWidth = 1;
        }
        int x = startX + bounds.x;
        int y = startY + bounds.y;

        Color oldColor = g.getColor();
        g.setColor(fillColor);

        if (texturedShapePainter == null) {
            g.fillRect(x, y, barWidth, barHeight);
        } else {
            texturedShapePainter.paintRect(g, x, y, barWidth, barHeight);
        }
        g.setColor(Color.BLACK);
        // The outline is drawn in black after the fill, on the same rectangle.
        if (drawOutlines) {
            g.drawRect(x, y, barWidth, barHeight);
        }
        final boolean insertLegend = settings.getBoolean(ColorKey.INSERT_LEGEND);

        FontMetrics fm = g.getFontMetrics();

        int textBottom;
        if (text != null) {

            int xBar = x + barWidth / 2;
            int xPos = centerLabelX(x, barWidth, fm, text, (int) bounds.getMaxX());

            // Count labels use posstack 0, the lowest position. The returned baseline anchors the
            // legend callout.
            textBottom = drawLabel(g, text, xPos, barHeight, barWidth, height, 0, bounds.y + bias, fillColor, texturedShapePainter != null);

            // Legend callouts attach to bar 1 for absolute counts and to bar 0 for percentages, so
            // the two do not overlap.
            if (insertLegend && i == 1) {

                labels.add(new SortableItem(settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_ABSOLUTE_FREQUENCY), LabelPosition.ABOVE, xBar, textBottom - fm.getAscent()));
            }

        }

        if (pstackLabel != null) {

            int xBar = x + barWidth / 2;
            int xPos = centerLabelX(x, barWidth, fm, pstackLabel, (int) bounds.getMaxX());

            // Percentage labels use the posstack chosen in drawBars, which lifts them above the
            // count label.
            textBottom = drawLabel(g, pstackLabel, xPos, barHeight, barWidth, height, posstack, bounds.y + bias, fillColor, texturedShapePainter != null);

            if (insertLegend && i == 0) {

                labels.add(new SortableItem(settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_RELATIVE_FREQUENCY), LabelPosition.ABOVE, xBar, textBottom - fm.getAscent()));
            }
        }

        g.setColor(oldColor);
    }

    /**
     * Fills the label texts, their pixel positions and the marked tick indices, and returns the
     * first value as the tick offset. It returns 0 if the answers are not integers.
     */
    protected int collectTicks(BarLayout layout, int j, double minWidth, DataSet dataSet) {
        int xtick = 0;
        // markPositions is replaced on every call, which drops the positions from an earlier
        // paint.
        markPositions = new ArrayList<>();
        List<?> list = dataSet.getList();
        int count = list.size();
        int distinctAnswers = dataSet.getAnswerCount();

        boolean integer;
        Integer min = null;
        Integer max = null;
        float maxDist = 1;
        try {
            // The values count as integers only if every entry parses and none is below the first
            // entry. Any failure, including an empty list, falls back to index-based thinning.
            min = Integer.valueOf(String.valueOf(list.get(0)));
            max = Integer.valueOf(String.valueOf(list.get(count - 1)));
            xtick = min;
            // Example: values 1 to 60 with j of 10 give a maxDist of 5. The labels kept are 1, 10,
            // 20, 30, 40, 50 and 60, since the end labels are always kept.
            maxDist = (float) j / 2;
            for (int i = 0; i < count; i++) {
                int value = Integer.parseInt(String.valueOf(list.get(i)));
                if (!(value >= xtick) ) {
                    throw new NumberFormatException();
                }

            }
            integer = true;
        } catch (Exception ex) {
            integer = false;
        }
        for (int i = 0; i < count; i++) {
            if (i != 0 && i != count - 1) {
                if (integer) {
                    Integer value = Stuff.parseInteger(String.valueOf(list.get(i)));
                    // Interior integer labels are kept only on multiples of j and more than j/2
                    // away from both ends, so they do not crowd the end labels.
                    if (value == null || value % j != 0 || value - min <= maxDist || max - value <= maxDist) {
                        continue;
                    }
                } else if (i % j != 0) {
                    continue;
                }
            }
            int pos;
            if (dataSet.isSortable()) {
                // Sortable data marks only the two end slots, whatever the answer list holds.
                pos = i == 0 ? 0 : distinctAnswers - 1;
                layout.markedTicks.add(pos);
            } else {
                // pos uses integer division: 10 distinct answers over 5 entries put entry i at
                // slot 2i.
                pos = distinctAnswers / count * i;
                layout.markedTicks.add(i);
            }
            layout.labels.add(dataSet.formatText(String.valueOf(list.get(i))));

            // Label positions are slot centres relative to the plot, without bounds.x.
            layout.labelPositions.add(toRoundedPixels(pos, minWidth));
        }
        return xtick;
    }

    /**
     * Centre of slot pos: pos 2 with a width of 10 gives 25.
     */
    protected int toRoundedPixels(int pos, double minWidth) {
        return (int) Math.round(pos * minWidth + minWidth / 2d);
    }

    /**
     * With the invert setting on, an answer is marked only if its text is in the configured list;
     * otherwise the inherited rule decides.
     */
    @Override
    boolean isAnswerMarked(int i, DataSet dataSet, List<?> interval) {

        if (!settings.getBoolean(ColorKey.USE_HISTO_INVERT_ANSWERS)) {
            return super.isAnswerMarked(i, dataSet, interval);
        } else {
            List answerMarkups = settings.getList(ColorKey.HISTO_INVERT_ANSWERS);
            return answerMarkups.contains(interval.get(i).toString());
        }
    }

    protected int drawSecondaryFork(Graphics2D g, Rectangle bounds, DataSet dataSet, DataSet dataSetCompare, int height, int bias, int textabove, double minWidth, int ascent,
            boolean drawOutlines, boolean drawForkStandardDeviation, BarLayout layout) {
        int textbelow;
        // Without a fork drawn this is just the bottom of the label band.
        textbelow = bounds.y + height + bias + textabove;
        if (settings.getBoolean(ColorKey.DRAW_SECONDARY_FORK) && dataSetCompare.isFixed()) {

            Color forkColor2 = settings.getColor(ColorKey.SECONDARY_FORK_COLOR);
            double[] forkAnswers2 = dataSetCompare.getStats();
            int x0 = toRoundedPixels(0, minWidth) + bounds.x;
            // y holds the centre pixel of the last compare slot and serves as the right end for
            // getAnswerBounds.
            int y = x0 + (int) (minWidth * (dataSetCompare.getSampleCount() - 1));
            int[] bounds2 = getAnswerBounds(forkAnswers2[0], dataSetCompare, x0, y, minWidth);
            int x2 = bounds2[3];
            int x3 = bounds2[4];
            double mean2 = dataSetCompare.getMean();
            List<Integer> answers2 = dataSetCompare.getIntegers();

            // Unlike in paint, the fork bottom is returned as an absolute y here; paint subtracts
            // maxBounds.y from it.
            textbelow = drawBoxPlot(g, forkColor2, forkColor2, x2, textbelow, x3 - x2, 15, bounds2[0], bounds2[1], answers2, forkAnswers2, true,
                    bounds.x, (int) bounds.getMaxX(), mean2, drawForkStandardDeviation, settings.getBoolean(ColorKey.INSERT_LEGEND), true, true, true, true, dataSetCompare)[2];

        }
        return textbelow;
    }

    protected int drawLabel(Graphics2D g, String text, int xPos, int barHeight, int barWidth, int height, int posstack, int yPosition, Color fillColor, boolean hatched) {
        Color oldColor = g.getColor();
        TextLayout textLayout = new TextLayout(text, g.getFont(), g.getFontRenderContext());
        int labelHeight = (int) textLayout.getBounds().getHeight();
        // Labels sit 3 pixels above the bottom of the bar area. A posstack of 1 lifts them by
        // three label heights and a posstack of 2 by one and a half, then they are clamped so they
        // never leave the top of the plot.
        int yPos = height + yPosition - (labelHeight + 3);
        // Example: a height of 200, a yPosition of 50 and a 10-pixel label give a baseline of 237.
        // posstack 1 lifts it to 198, and posstack 2 to 217, since the compound assignment
        // truncates 217.5. The floor is yPosition + 14 = 64, and the final baseline is returned.
        if (posstack == 1) {
            yPos -= 3 * (labelHeight + 3);
        } else if (posstack == 2) {
            yPos -= (3d / 2d) * (labelHeight + 3);
        }

        if (yPos < yPosition + labelHeight + 4) {
            yPos = yPosition + labelHeight + 4;
        }

        // enable bar too long colour adjustment
        int textTop = height - barHeight + yPosition;

        // Black is used when the text sits above the bar top or the fill contrasts with black.
        // White is used when the text fits inside a plain bar. Otherwise the text gets an outlined
        // contour.
        if (isBelow(yPos, textTop) || (!hatched && Stuff.getContrastColor(fillColor) == Color.BLACK)) {
            g.setColor(Color.BLACK);
        } else {
            if (!hatched && (int) textLayout.getBounds().getWidth() < barWidth && (!isBelow(yPos - labelHeight, textTop) || isBelow(yPos, textTop))) {
                g.setColor(Color.WHITE);
            } else { // try out black text contour
                if (hatched) {
                    g.setColor(Color.WHITE);
                } else {
                    g.setColor(Color.BLACK);
                }

                Stroke oldStroke = g.getStroke();
                float contourWidth = 1.6F * strokeWidth;
                // Hatched fills need a thicker outline to stay readable over the texture.
                if (hatched) {
                    contourWidth *= 3;
                }
                g.setStroke(new BasicStroke(contourWidth));

                Shape outline1 = textLayout.getOutline(null);

                // The outline shape is built at the origin, so the graphics are moved to the
                // baseline to draw it and then moved back.
                g.translate(xPos, yPos);
                g.draw(outline1); // apply desired outline
                g.translate(-xPos, -yPos);

                g.setStroke(oldStroke);

                if (hatched) {
                    g.setColor(Color.BLACK);
                } else {
                    g.setColor(Color.WHITE);
                }
            }
        }

        // The text is filled last, over any contour, in the colour chosen above.
        textLayout.draw(g, xPos, yPos);
        g.setColor(oldColor);

        return yPos;
    }

    private boolean isBelow(int yPos, int height) {
        // True when yPos lies above the given y on screen.
        return yPos < height;
    }

    /**
     * Centres the text on the bar and clamps it between 1 and maxX. Text wider than maxX still
     * ends up starting left of 0.
     */
    private static int centerLabelX(double xPos, int barWidth, FontMetrics metrics, String text, int maxX) {
        // Example: a bar at x 100 that is 20 wide, with a 30-pixel text, gives a start of 95.
        int xCenter = (int) (xPos + barWidth / 2.0);
        int tmpWidth = metrics.stringWidth(text);
        int xPos2 = xCenter - tmpWidth / 2;
        if (xPos2 <= 0) {
            xPos2 = 1;
        }

        if (xPos2 + tmpWidth > maxX) {
            xPos2 = maxX - tmpWidth;
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "maxX:" + maxX + " | xPos:" + xPos2
                                   + "| Stringwidth:" + tmpWidth);
        }
        return xPos2;
    }

    /**
     * x pixel of every tick from the last drawTicks calls, or null before the first collectTicks.
     */
    List<Integer> markPositions;

    /**
     * Left edge of a slot, truncated: a width of 12.5 at index 3 gives 37.
     */
    protected static int toPixels(double width, int index) {
        return (int) (index * width);
    }

    protected static int barWidth(double width, int index, int outlineWidth) {
        // Width comes from the difference of truncated edges, so rounding never leaves gaps. For a
        // width of 12.5 at index 1 this is 25 - 12 = 13, minus twice the outline. A result of 0
        // becomes 1.
        int i = toPixels(width, index + 1) - toPixels(width, index) - 2 * outlineWidth;
        if (i == 0) {
            i = 1;
        }
        return i;
    }
}
