/*
 * One colored band for a min/avg/max triple plus optional weaker extensions, painted in either the
 * upper or the lower half of the parent's height. Each value is mapped as topleft + value * width,
 * so 0 lands on the left margin and 1 on the right end of the usable width.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Graphics;

public class RatingRange
{
  private Color color;
  double min;
  double avg;
  double max;

  /**
   * -1 means the bound is absent, and nothing is drawn for it.
   */
  double weakMin = -1;
  double weakMax = -1;

  private boolean top;
  String label;

  public RatingRange(Color color, double min, double avg, double max, boolean top, String label)
  {
    this.color = color;
    this.min = min;
    this.avg = avg;
    this.max = max;
    this.top = top;
    this.label = label;
  }



  public void paint(Graphics g, int topleft, int topOfParent, int width)
  {
    // Example for a 25 px parent: height is 11, the top band covers rows 1–11 and the bottom band
    // rows 13–23, which leaves row 12 for the middle grid line.
    int start = top ? 1 : topOfParent / 2 + 1;
    int height = topOfParent / 2 - 1;

    // Example: width 100, margin 5 and min 0.2 give x = 25; the int cast truncates fractions of a
    // pixel.
    int startOnScreen = topleft + (int) (min * width);
    int avgOnScreen = topleft + (int) (avg * width);
    int maxOnScreen = topleft + (int) (max * width);

    Color colBackup = g.getColor();

    g.setColor(color);
    g.fillRect(startOnScreen, start, maxOnScreen - startOnScreen, height);
    g.setColor(color.darker());

    // The avg tick is drawn in a darker tone, and its last row start+height-1 stays inside the
    // filled band.
    g.drawLine(avgOnScreen, start, avgOnScreen, start + height - 1);// avg, -1=last-pixel


    if (weakMin != -1)
    {


      // Extensions are drawn brighter, from weakMin up to min here and from max up to weakMax
      // below.
      g.setColor(color.brighter());
      int exStart = topleft + (int) (weakMin * width);
      g.fillRect(exStart, start, startOnScreen - exStart, height);

    }

    if (weakMax != -1)
    {


      g.setColor(color.brighter());
      int exMax = topleft + (int) (weakMax * width);
      g.fillRect(maxOnScreen, start, exMax - maxOnScreen, height);

    }

    // Restoring the previous color keeps later painting by the view unaffected.
    g.setColor(colBackup);

  }

  @Override
  public String toString()
  {
    return Stuff.formatDecimal(min) + "/" + Stuff.formatDecimal(avg) + "/" + Stuff.formatDecimal(max) + " weak: " + Stuff.formatDecimal(weakMin) + "/" + Stuff.formatDecimal(weakMax);
  }

}
