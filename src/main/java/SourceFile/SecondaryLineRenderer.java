/*
 * Histogram renderer that always shows secondary values. It draws them as extra bars in the
 * secondary-line color and then hands off to the base fork drawing. The scaling maximum comes from
 * the secondary data when there is any, otherwise from the main data.
 */
package SourceFile;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

public class SecondaryLineRenderer extends HistogramRenderer2 {

    public SecondaryLineRenderer(SettingsMap settings, FontSpec value) {
        super(settings, value);
    }

    @Override
    protected boolean showSecondaryValues() {
        return true;
    }

    @Override
    protected int drawSecondaryFork(Graphics2D graphics, Rectangle rect, DataSet mainData, DataSet secondaryData, int charWidth, int maxWidth, int shapeMargin, double dyn, int totalWidth, boolean vertical, boolean userHasSelection, BarLayout barLayout) {
        if (secondaryData == null || mainData == null) {
            // If either data set is missing nothing is drawn, and the returned y offset is rect.y
            // + charWidth + maxWidth + shapeMargin.
            return rect.y + charWidth + maxWidth + shapeMargin;
        }
        // Both data sets are non-null here, so computeTotal takes the maximum of the secondary
        // numbers.
        Number max = computeTotal(mainData, secondaryData);
        // The bar count comes from the main data's sample count, even though the numbers drawn are
        // the secondary ones.
        int size = mainData.getSampleCount();
        drawBars(graphics, rect, secondaryData.getNumbers(), null,
                charWidth, maxWidth, max, size, dyn,
                vertical, false, palette.getColor(ColorKey.PROFILE_SECONDARY_LINE_COLOR),
                barLayout, null, new ArrayList<>());
        // The base drawing runs after the secondary bars, so whatever it paints lies on top of
        // them.
        return super.drawSecondaryFork(graphics, rect, mainData, secondaryData, charWidth, maxWidth, shapeMargin, dyn,
                totalWidth, vertical, userHasSelection, barLayout);
    }

    @Override
    protected Number computeTotal(DataSet mainData, DataSet secondaryData) {
        if (secondaryData == null) {
            return HistogramRenderer3.maxValue(mainData.getNumbers());
        }
        return HistogramRenderer3.maxValue(secondaryData.getNumbers());
    }

}
