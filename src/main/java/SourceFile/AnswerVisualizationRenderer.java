/*
 * Draws histogram bars and can overlay a secondary data set on them. When the
 * DETAIL_VISUALIZE_ANSWERS setting is on, drawSecondaryFork draws the secondary numbers in the
 * secondary colour and then delegates to the inherited drawing. While that happens, the
 * visualizingAnswers flag makes the overridden drawBar shift each bar sideways. computeTotal takes
 * the maximum over both sets so that all bars share one scale. collectLabels fills parallel label
 * and colour lists for a legend, with the secondary labels first.
 */
package SourceFile;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class AnswerVisualizationRenderer extends HistogramRenderer2 {

    /**
     * Set only inside drawSecondaryFork, from just before the secondary bars until the inherited
     * drawing returns, so drawBar can tell that both sets are being drawn.
     */
    private boolean visualizingAnswers;

    public AnswerVisualizationRenderer(SettingsMap renderSettings, FontSpec chartFonts) {
        super(renderSettings, chartFonts);
    }

    protected void drawBar(Graphics2D g, Rectangle area, int barTop, int barThickness, double units, int strength,
                           int saturation, int xOffset, int countValue, int totalValue, String category,
                           String groupLabel, int order, Color barColor, boolean highlighted, TexturedShapePainter texture) {
        // Every bar gets half its strength with integer division, so 41 becomes 20. While both
        // sets are drawn, the offset also moves by that half.
        int height = strength / 2;

        if (visualizingAnswers) {
            xOffset += height;
        }

        // The group label is always replaced with null before delegating.
        super.drawBar(g, area, barTop, barThickness, units, height, saturation, xOffset,
                countValue, totalValue, category, null, order, barColor, highlighted, texture);
    }

    @Override
    protected int drawSecondaryFork(Graphics2D g, Rectangle area, DataSet primaryData, DataSet secondaryData, int positionUnit, int xOffset,
                                    int height, double horizontalUnit, int thickness, boolean highlight, boolean showLabels, BarLayout layout) {
        if (secondaryData != null && primaryData != null) {
            if (palette.getBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS)) {
                visualizingAnswers = true;
                Number maxValue = computeTotal(primaryData, secondaryData);
                int widthPerBar = primaryData.getSampleCount();
                // Draw the secondary data in the secondary colour by temporarily swapping the primary colour
                Color originalPrimaryColor = palette.getColor(ColorKey.PROFILE_PRIMARY_LINE_COLOR);
                // The palette is shared with the inherited drawing code, so the swapped colour has
                // to be restored afterwards or later bars would keep the secondary colour.
                palette.setValue(ColorKey.PROFILE_PRIMARY_LINE_COLOR, palette.getColor(ColorKey.PROFILE_SECONDARY_LINE_COLOR));
                FontMetrics fm = g.getFontMetrics();
                // Values are printed on bars only if the widest expected number fits with 4 pixels
                // to spare; for example, a label 18 pixels wide with a horizontalUnit of 20 gives
                // 18 <= 16, which is false.
                boolean displayValues = fm.stringWidth("" + maxValue) <= horizontalUnit - 4;
                drawBars(g, area, secondaryData.getNumbers(), null, positionUnit, xOffset, maxValue, widthPerBar,
                        horizontalUnit, highlight, displayValues, palette.getColor(ColorKey.PROFILE_PRIMARY_LINE_COLOR),
                        layout, null, barDetails(primaryData));
                palette.setValue(ColorKey.PROFILE_PRIMARY_LINE_COLOR, originalPrimaryColor);
            }
            int nextX = super.drawSecondaryFork(g, area, primaryData, secondaryData, positionUnit, xOffset, height, horizontalUnit, thickness, highlight, showLabels, layout);
            // The flag is cleared only after the inherited drawing, so its drawBar calls also get
            // the offset shift.
            visualizingAnswers = false;
            return nextX;
        } else {
            // Nothing is drawn when either set is missing; the position is only advanced by the
            // offsets and height.
            return area.y + positionUnit + xOffset + height;
        }
    }

    /**
     * Appends a colour for every label it adds, so the two lists stay index-aligned; the secondary
     * labels come first, all in the secondary colour, then the primary labels in the primary
     * colour.
     */
    public void collectLabels(DataSet primaryData, DataSet secondaryData, List<String> labelList, List<Color> colorList) {
        if (secondaryData != null) {
            List<String> labels = buildCountLabels(secondaryData);
            for (String label : labels) {
                labelList.add(label);
                colorList.add(palette.getColor(ColorKey.PROFILE_SECONDARY_LINE_COLOR));
            }
        }
        List<String> labels = buildCountLabels(primaryData);
        for (String label : labels) {
            labelList.add(label);
            colorList.add(palette.getColor(ColorKey.PROFILE_PRIMARY_LINE_COLOR));
        }
    }

    @Override
    protected Number computeTotal(DataSet primaryData, DataSet secondaryData) {
        // Pools the numbers of whichever sets are non-null so that one maximum covers both.
        List datasets = new ArrayList();
        if (primaryData != null) {
            datasets.addAll(primaryData.getNumbers());
        }
        if (secondaryData != null) {
            datasets.addAll(secondaryData.getNumbers());
        }
        return HistogramRenderer3.maxValue(datasets);
    }
}
