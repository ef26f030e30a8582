package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Draws the arrow of an indicator gauge, which shows where a comparison mean lies on the scale of
 * the indicator. The installed shape comes from {@link CustomExtensions#createArrowRenderer(SettingsMap)}.
 */
public interface ArrowRenderer {

    /**
     * Draws the arrow into the given area.
     *
     * @param g          the graphics to draw into
     * @param size       the size of the area, starting at the origin of g
     * @param index      the index of the scale step that holds the comparison mean
     * @param deviation  the position of the comparison mean on the scale, interpolated between steps
     * @param firstIndex the index of the first step of the scale
     * @param lastIndex  the index of the last step of the scale
     */
    void drawArrow(Graphics2D g, Dimension size, int index, double deviation, int firstIndex, int lastIndex);
}
