/*
 * Draws two categorical data sets as a contingency table: row labels on the left, column headers
 * on top, the joint count in each cell, a totals row, a totals column and the grand total in the
 * corner. paint builds a ContingencyTable from both sets' incident lists and computes pixel
 * boundaries for columns and rows. It then draws in a fixed order (significance backgrounds, grid
 * lines, headers, totals, cell counts) so that text lands on top of fills. It returns the used
 * height, or a negative value after drawing only an error line when there are more than seven rows
 * or columns or the table would not fit.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.List;

/**
 * Berichtsdiagramm, welches Daten als Tabelle darstellt
 */
public class CrossTablePainter extends HistogramRenderer3 {

  public CrossTablePainter(final SettingsMap settings, final FontSpec fontSpec) {
    super(settings, fontSpec);
  } //CrossTablePainter()

  /**
   * Both rows and columns must be ResponseRenderData, because their incident lists are read
   * through a cast; any other DataSet throws ClassCastException.
   */
  @Override
  public int paint(final Graphics2D g, final Dimension bounds, final DataSet rows, final DataSet columns, final DataSet data3, final DataSet data4, final DataSet data5, final DataSet data6) {
    // The caller's color is restored before every return, the error returns included.
    final Color savedColor = g.getColor();
    g.setColor(Color.BLACK);
    g.setRenderingHints(SwingHelpers.getRenderHints());
    g.setFont(this.getFont(Font.PLAIN, fontSize));
    final ContingencyTable xt = new ContingencyTable(rows.getItems(), columns.getItems(), ((ResponseRenderData)rows).getIncidentLists(), ((ResponseRenderData)columns).getIncidentLists());

    final FontMetrics fm = g.getFontMetrics();
    final int    dy = fm.getHeight();
    // Baseline of the single error line: one line height minus one pixel.
    final int posY = dy - 2 + 1;
    if (columns.getItems().size() > 7) {
      drawText("Zu viele Spalten, bitte Gruppen festlegen", 4, posY, g, fm);
      g.setColor(savedColor);
      // A negative height signals that only the message line was drawn; its magnitude, posY + dy,
      // is the space that line takes.
      return -(posY + dy);
    }
    if (rows.getItems().size() > 7) {
      drawText("Zu viele Zeilen, bitte Gruppen festlegen", 4, posY, g, fm);
      g.setColor(savedColor);
      return -(posY + dy);
    }

    // Both widths also measure the grand total text, since that number is printed in the corner
    // cell.
    final int maxColWidth = maxTextWidth(fm, columns.getItems(), "" + xt.getGrandTotal());
    final int maxRowWidth = maxTextWidth(fm, rows.getItems(), "" + xt.getGrandTotal());

    final int[] x = computeColumnPositions(xt, bounds.width, columns, maxColWidth, maxRowWidth, fm);
    // Checks the last boundary, which is the table's right edge, against the available width.
    if (x[x.length - 1] > bounds.width) { // notfall check falls min-Breite nicht ausreicht....
      drawText("Zu viele Spalten, bitte Gruppen festlegen", 4, posY, g, fm);
      g.setColor(savedColor);
      return -(posY + dy);
    }
    final int[] y = computeRowPositions(xt, bounds.height, rows, fm);
    if (y[y.length -1] > bounds.height) {
      drawText("Zu viele Zeilen, bitte Gruppen festlegen", 4, posY, g, fm);
      g.setColor(savedColor);
      return -(posY + dy);
    }
    // Significance backgrounds are painted only when the table reports enough expected counts, and
    // before the grid so that lines and text stay visible over them.
    if (xt.hasEnoughExpectedCounts()) {
      this.fillHighlights(g, xt, rows.getItems(), columns.getItems(), y, x);
    }
    this.drawVerticalGridLines(g, x, y[y.length - 1]);
    this.drawHorizontalGridLines(g, y, x[x.length - 1]);
    // The grid was drawn in this color; it is restored after the label colors so totals and counts
    // use it too.
    final Color lineColor = g.getColor();
    g.setColor(settings.getColor(ColorKey.CROSS_COLUMNLABEL));
    this.drawColumnHeaders(g, columns.getItems(), x, y[0], y[1]);
    g.setColor(settings.getColor(ColorKey.CROSS_ROWLABEL));
    this.drawRowHeaders(g, rows.getItems(), y, x[0], x[1]);
    g.setColor(lineColor);
    this.drawRowTotals(g, columns.getItems(), xt, x, y[y.length - 2], y[y.length - 1]);
    this.drawColumnTotals(g, rows.getItems(), xt, y, x[x.length - 2], x[x.length - 1]);
    this.drawRightAlignedText(g, "" + xt.getGrandTotal(), x[x.length - 2], x[x.length - 1], y[y.length - 2]);
    this.drawCellValues(g, xt, rows.getItems(), columns.getItems(), y, x);
    g.setColor(savedColor);
    return bounds.height;
  }

  /**
   * Colors each cell by the strongest level that holds, checked as highly, then very, then plain
   * significant; cells with none stay unfilled. Cell (row, col) uses boundaries at offsets +1 and
   * +2 because the span from 0 to 1 is the header row or column.
   */
  private void fillHighlights(final Graphics2D g, final ContingencyTable xt, final List<?> rows, final List<?> columns, final int[] rowY, final int[] colX) {
    final Color og = g.getColor();
    Color c = null;
    for (int row = 0; row < rows.size(); row++) {
      for (int col = 0; col < columns.size(); col++) {
        final PValue res = xt.getSignificance(rows.get(row), columns.get(col));
        if (res.isHighlySignificant()) {
          c = settings.getColor(ColorKey.CROSS_HIGHLYSIG_BG);
        } else if (res.isVerySignificant()) {
          c = settings.getColor(ColorKey.CROSS_VERYSIG_BG);
        } else if (res.isSignificant()) {
          c = settings.getColor(ColorKey.CROSS_SIG_BG);
        } else {
          c = null;
        }
        if (c != null) {
          g.setColor(c);
          g.fillRect(
              colX[col + 1],
              rowY[row + 1],
              colX[col + 2] - colX[col + 1],
              rowY[row + 2] - rowY[row + 1]
          );
        }
      }
    }
    g.setColor(og);
  }


  /**
   * Right-aligns with a 4-pixel margin: with right 124 and text width 20, x is 100. The baseline
   * sits one line height minus one pixel below ty.
   */
  private void drawRightAlignedText(final Graphics2D g, final String text, final int left, final int right, final int ty) {
     final FontMetrics fm = g.getFontMetrics();
    this.drawText(text, right - fm.stringWidth(text) - 4, ty + fm.getHeight() - 2 + 1, g, fm);
  }

  private void drawCellValues(final Graphics2D g, final ContingencyTable xt, final List<?> rows, final List<?> columns, final int[] rowY, final int[] colX) {
    for (int row = 0; row < xt.getRowCount(); row++) {
      for (int col = 0; col < xt.getColumnCount(); col++) {
        this.drawRightAlignedText(g,
            "" + xt.getCount(rows.get(row), columns.get(col)),
            colX[col + 1],
            colX[col + 2],
            rowY[row + 1]
        );
      }
    }
  }

  /**
   * Fills the bottom totals row, between ty and by, with each column's total, one per column cell.
   */
  private void drawRowTotals(final Graphics2D g, final List<?> columns, final ContingencyTable xt, final int[] colX, final int ty, final int by) {
    for (int col = 0; col < columns.size(); col++) {
      this.drawRightAlignedText(g, "" + xt.getColumnTotal(columns.get(col)), colX[col + 1], colX[col + 2], ty);
    }
  }

  /**
   * Fills the right totals column, between left and right, with each row's total at that row's top
   * boundary.
   */
  private void drawColumnTotals(final Graphics2D g, final List<?> rows, final ContingencyTable xt, final int[] rowY, final int left, final int right) {
    for (int row = 0; row < rows.size(); row++) {
      this.drawRightAlignedText(g, "" + xt.getRowTotal(rows.get(row)), left, right, rowY[row + 1]);
    }
  }

  /**
   * Bold labels centered in each column cell: with boundaries 48 and 86 and text width 20, x is 19
   * - 10 + 48 = 57. The previous font is restored afterwards.
   */
  private void drawColumnHeaders(final Graphics2D g, final List<?> labels, final int[] x, final int ty, final int by) {
    final Font of = g.getFont();
    g.setFont(this.getFont(Font.BOLD, fontSize));
    final FontMetrics fm = g.getFontMetrics();
    for (int label = 0; label < labels.size(); label++) {
      String text = labels.get(label).toString();
      drawText(text,
          ((x[label + 2] - x[label + 1]) / 2) - (fm.stringWidth(text) / 2) + x[label + 1],
          ty + fm.getHeight() - 2 + 1,
          g,
          fm
      );
    }
    g.setFont(of);
  }

  /**
   * Bold labels right-aligned 4 pixels before right, the end of the header column; the previous
   * font is restored afterwards.
   */
  private void drawRowHeaders(final Graphics2D g, final List<?> labels, final int[] y, final int left, final int right) {
    final Font of = g.getFont();
    g.setFont(this.getFont(Font.BOLD, fontSize));
    final FontMetrics fm = g.getFontMetrics();
    for (int label = 0; label < labels.size(); label++) {
      String text = labels.get(label).toString();
      drawText(
          text,
          right - 4 - fm.stringWidth(text),
          y[label + 1] + fm.getHeight() - 2 + 1,
          g, fm
      );
    }
    g.setFont(of);
  }

  private void drawHorizontalGridLines(final Graphics2D g, final int[] y, final int maxX) {
    for (int i = 1; i < y.length - 1; i++) {
      final int curY = y[i];
      if ((i == 1) || (i == y.length - 2)) {
        g.fillRect(0, curY - 1, maxX, 2);
      } else {
        g.drawLine(0, curY, maxX, curY);
      }
    }
  }

  private void drawVerticalGridLines(final Graphics2D g, final int[] x, final int maxY) {
    for (int i = 1; i < x.length - 1; i++) {
      final int curX = x[i];
      if ((i == 1) || (i == x.length - 2)) {
        g.fillRect(curX - 1, 0, 2, maxY);
      } else {
        g.drawLine(curX, 0, curX, maxY);
      }
    }
  }

  /**
   * Boundaries for the header column, each data column and the totals column: x[0] = 0, x[1] =
   * maxRowWidth + 8, then steps of maxColWidth + 8. Example: maxRowWidth 40, maxColWidth 30 and
   * two columns give [0, 48, 86, 124, 162], with the totals column from 124 to 162.
   */
  private int[] computeColumnPositions(final ContingencyTable xt, final int maxX, final DataSet columns, final int maxColWidth, final int maxRowWidth, final FontMetrics fm) {
    final int[] x = new int[xt.getColumnCount() + 3];
    x[0] = 0;
    x[1] = maxRowWidth + 8;
    for (int i = 2; i < x.length; i++) {
      x[i] = maxRowWidth + 8 + ((i - 1) * (maxColWidth + 8));
    }
    return x;
  }

  /**
   * Evenly spaced row boundaries one line height plus 2 pixels apart, covering the header row,
   * each data row and the totals row: rowCount + 3 values starting at 0.
   */
  private int[] computeRowPositions(final ContingencyTable xt, final int maxY, final DataSet rows, final FontMetrics fm) {
    final int rowCount = xt.getRowCount();
    final int dy = fm.getHeight() + 2;
    final int[] y = new int[rowCount + 3];
    for (int i = 0; i < y.length; i++) {
      y[i] = (i * dy);
    }
    return y;
  }

  /**
   * Widest of the element labels and gt, but never narrower than "999", so short labels still
   * leave room for three-digit counts.
   */
  private int maxTextWidth(final FontMetrics fm, final List<?> elements, final String gt) {
    int max = fm.stringWidth(gt);
    for (final Object el: elements) {
      final int mx = fm.stringWidth(el.toString());
      if (mx > max) {
        max = mx;
      }
    }
    return Math.max(max, fm.stringWidth("999"));
  }

}
