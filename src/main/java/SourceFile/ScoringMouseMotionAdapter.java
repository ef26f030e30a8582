package SourceFile;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Updates hints and previews on move, and shifts markers on drag.
 */
class ScoringMouseMotionAdapter extends MouseMotionAdapter {
  final ScoringWidget widget;

  ScoringMouseMotionAdapter(ScoringWidget widget) {
    this.widget = widget;
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    if ((widget.mode == ScoringMode2.NORMAL) || (widget.mode == ScoringMode2.DEL))
      updateHint(e);
    else if (widget.mode == ScoringMode2.ADD)
      updateAddHint(e);
    else
      return;

    widget.repaint();
  }

  /*
   * Hint shown in Add mode
   */
  private void updateAddHint(MouseEvent e) {

    widget.previewIndex = -1;

    // Compute x and y in main coordinate system
    int x = e.getX();
    int y = e.getY();

    // Outside the score area, no preview is shown.
    if ((y < ScoringWidget.textRowY) || (y > widget.contentHeight) || (x < widget.originX)) {
      widget.infoLine1 = Messages.getString("scoringwidget.info.movecursortoaddkey");
      return;
    }

    int pkt = widget.indexAt(x);
    int idx = 0;
    while ((idx < widget.scores.size()) && (widget.scores.get(idx) < pkt))
      idx++;

    // Score 0 and scores already present can't be added; this matches the checks in the press
    // handler.
    if (((idx < widget.scores.size()) && (widget.scores.get(idx) == pkt)) || (pkt == 0)) {
      widget.infoLine1 = Messages.getString("scoringwidget.info.nonewkeyatthispos");
      return;
    }

    widget.infoLine1 = Messages.getString("scoringwidget.info.klicktoaddkey");
    widget.previewIndex = pkt;
  }

  /*
   * Hints shown in Del und Normal mode
   */
  private void updateHint(MouseEvent e) {

    Point p = e.getPoint();
    widget.updateHover(p);

    // Hint in Normal mode
    if (widget.mode != ScoringMode2.DEL) {
      // Info text for a grading label under the cursor
      widget.infoLine1 = null;

      int n = widget.labelBounds.size();

      // Find the grading label under the cursor
      for (int i = 0; i < n; i++) {
        if (widget.insertIndex != null && i == widget.insertIndex + 1)
          continue;
        Rectangle r = widget.labelBounds.get(i);

        if (r.contains(p)) {
          widget.infoLine1 = Messages.getString("gradingwidget.la.click.to.change.grading");
          return;
        }
      }
      return;
    }

    // Remove mode
    if (widget.pressedIndex > 0) {
      widget.infoLine1 = Messages.getString("scoringwidget.info.klicktoremovekey");
    } else if (widget.pressedIndex == 0) {
      widget.infoLine1 = Messages.getString("scoringwidget.info.cannotremovethiskey");
    } else {
      widget.infoLine1 = Messages.getString("scoringwidget.info.movecursortoremovekey");
    }
  }

  /*
   * Mousedrag with activated grading: Shift grading marker
   */
  @Override
  public void mouseDragged(MouseEvent e) {

    if (!widget.editable)
      return;

    // No marker active?
    if (widget.hoverIndex == -1)
      return;

    int x = e.getPoint().x;
    int oldPkt = widget.scores.get(widget.hoverIndex);
    int pkt = widget.indexAt(x);

    // Leave if not a valid point score
    if (pkt <= 0)
      return;

    // Store boundaries of the percentage marker
    int min = (widget.hoverIndex == 0) ? 0 : widget.scores.get(widget.hoverIndex - 1);
    // The last marker may go up to maxValue, because max is exclusive.
    int max = (widget.hoverIndex == (widget.scores.size() - 1)) ? widget.maxValue + 1
        : widget.scores.get(widget.hoverIndex + 1);

    // Nothing to do?
    if (pkt == oldPkt)
      return;

    // Markers can't cross or reach their neighbours, so scores stay strictly ascending.
    if ((pkt <= min) || (pkt >= max))
      return;

    // The event fires before the list changes, so listeners see the old score.
    widget.fireActionEvent("mouseDragged");

    widget.scores.remove(widget.hoverIndex);
    widget.scores.add(widget.hoverIndex, pkt);
    widget.boundaryX.clear();
    widget.repaint();
  }
}
