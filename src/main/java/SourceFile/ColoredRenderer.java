/*
 * Bar renderer that recolors single bars by highlight selections: each filter is a boolean array
 * indexed by bar position, and a bar takes the color at the position of the last filter that marks
 * it, falling back to the normal fill color. drawBar sends every bar through colorFor, so filters
 * and colors given to the two setters take effect on the next paint. For date-based data, tick
 * collection uses the data set's size2() value in place of the given y.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class ColoredRenderer extends HistogramRenderer2 {

  /**
   * Matched to highlightColors by position; starts empty and holds the caller's own list after
   * setHighlightFilters.
   */
  private List<boolean[]> highlightFilters;
  private List<Color> highlightColors;

  public ColoredRenderer(final SettingsMap settings, final FontSpec fontSpec) {
    super(settings, fontSpec);
    this.highlightFilters = new ArrayList<>();
  }

  @Override
  protected void drawBar(final Graphics2D g,
      final Rectangle clipBounds,
      final int barStart,
      final int textTop,
      final double barWidth,
      final int offset,
      final int ticks,
      final int postTextX1,
      final int postTextX2,
      final int index,
      final String preText,
      final String postText,
      final int y2,
      final Color fillColor,
      final boolean showlines,
      final TexturedShapePainter shapePainter) {
    // Same arguments as the superclass call except the post text, which becomes null, and the fill
    // color, which comes from colorFor.
    super.drawBar(g, clipBounds, barStart, textTop, barWidth, offset, ticks, postTextX1, postTextX2, index, preText, null, y2, colorFor(index, fillColor), showlines, shapePainter);
  }

  @Override
  protected int collectTicks(final BarLayout bounds, final int y, final double min, final DataSet renderOptions) {
    int effectiveY = y;
    if (renderOptions.isDateBased()) {
      effectiveY = renderOptions.size2();
    }
    return super.collectTicks(bounds, effectiveY, min, renderOptions);
  }

  private Color colorFor(final int barIndex, final Color defaultColor) {
    if ((highlightColors == null) || highlightColors.isEmpty()) {
      return defaultColor;
    }
    int highlightIndex = -1;
    // There is no break, so a later filter overrides an earlier one: if filters 0 and 2 both mark
    // bar 3, color 2 is used.
    for (int i = 0; i < this.highlightFilters.size(); i++) {
      final boolean[] filter = highlightFilters.get(i);
      if (filter[barIndex]) {
        highlightIndex = i;
      }
    }
    if (highlightIndex != -1) {
      // A matching filter with no color at its position keeps the default color.
      if (highlightIndex < highlightColors.size()) {
        return highlightColors.get(highlightIndex);
      }
    }
    return defaultColor;
  }

  public void setHighlightFilters(final List<boolean[]> activeSelections) {
    // Null clears every flag of the current filters in place instead of dropping the list, so
    // afterwards no bar matches.
    if (activeSelections == null) {
      if (highlightFilters != null) {
        for (final boolean[] filter: highlightFilters) {
          for (int f = 0; f < filter.length; f++) {
            filter[f] = false;
          }
        }
      }
      return;
    }
    this.highlightFilters = activeSelections;
  }

  public void setHighlightColors(final List<Color> colors) {
    this.highlightColors = colors;

  }

}
