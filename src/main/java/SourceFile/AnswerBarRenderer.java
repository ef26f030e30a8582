/*
 * Draws histogram bars for survey results. When both a primary and a secondary data set are
 * present, drawSecondaryFork first draws the primary set's previous incidents as bars in the
 * secondary line colour and then delegates to the inherited drawSecondaryFork. The bars are scaled
 * by computeTotal. With secondary data it takes the maximum of the previous incidents, and
 * otherwise the maximum of the primary numbers.
 */
package SourceFile;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class AnswerBarRenderer extends HistogramRenderer2 {

    public AnswerBarRenderer(SettingsMap renderSettings, FontSpec chartFonts) {
        super(renderSettings, chartFonts);
    }

    @Override
    protected int drawSecondaryFork(Graphics2D g, Rectangle area, DataSet primaryData, DataSet secondaryData, int positionUnit, int xOffset, int height, double horizontalUnit, int thickness, boolean highlight, boolean showLabels, BarLayout layout) {
        if (secondaryData != null && primaryData != null) {
            // The scale comes from computeTotal, which takes the secondary branch here because
            // secondaryData is non-null.
            Number maxValue = computeTotal(primaryData, secondaryData);
            int widthPerBar = primaryData.getSampleCount();
            // Requires primaryData to be a SurveyResultData; other DataSet types throw ClassCastException
            // here.
            drawBars(g, area, ((SurveyResultData) primaryData).getPreviousIncidents(), null, positionUnit, xOffset, maxValue, widthPerBar, horizontalUnit, highlight, false, palette.getColor(ColorKey.PROFILE_SECONDARY_LINE_COLOR), layout, null, barDetails(primaryData));
            // The inherited drawing runs after the previous-incident bars, and its result is
            // passed back unchanged as the next position.
            int nextX = super.drawSecondaryFork(g, area, primaryData, secondaryData, positionUnit, xOffset, height, horizontalUnit, thickness, highlight, showLabels, layout);
            return nextX;
        } else {
            // Nothing is drawn when either set is missing; the position is only advanced by the
            // offsets and height.
            return area.y + positionUnit + xOffset + height;
        }
    }

    @Override
    protected Number computeTotal(DataSet primaryData, DataSet secondaryData) {
        // Without secondary data the primary set's own numbers define the maximum.
        if (secondaryData == null) {
            return HistogramRenderer3.maxValue(primaryData.getNumbers());
        } else {
            return HistogramRenderer3.maxValue(((SurveyResultData) primaryData).getPreviousIncidents());
        }
    }
}
