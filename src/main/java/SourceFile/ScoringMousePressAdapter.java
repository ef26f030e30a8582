package SourceFile;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

/**
 * Mouse press handling for the scoring widget. Each handler either consumes the click by returning
 * true, or lets the next one try.
 */
class ScoringMousePressAdapter extends MouseAdapter {
  final ScoringWidget widget;

  ScoringMousePressAdapter(ScoringWidget widget) {
    this.widget = widget;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    // Read-only widgets ignore presses entirely; no mode changes happen.
    if (!widget.editable)
      return;

    // If this is an add mode click stop all other processing
    // (Drag and drop for example)
    if (handleAddClick(e))
      return;

    // The hover state is refreshed before the DEL check because that check reads pressedIndex,
    // which updateHover keeps current.
    Point p = e.getPoint();
    widget.updateHover(p);

    // If this is a delete click stop all other processing
    // (Drag and drop for example)
    if (handleDeleteClick())
      return;

    // Select grading with mouse
    if (handleKeySelection(indexAtPoint(p)))
      return;

    // Finish editing the grading label on another click
    if (handleEditClick())
      return;

    // Find clicked label
    for (int i = 0; i < widget.labelBounds.size(); i++) {
      // While insertIndex is set, the label slot right after it belongs to the insert preview and
      // can't be clicked.
      if (widget.insertIndex != null && i == widget.insertIndex + 1)
        continue;

      Rectangle r = widget.labelBounds.get(i);
      if (r.contains(p)) {
        // Start edit
        int ib = i;
        // Labels past the preview slot are shifted by one, so the edit index matches the real
        // label list. For example, with insertIndex 1, slot 3 edits label 2.
        if (widget.insertIndex != null && i > widget.insertIndex + 1) {
          ib = i - 1;
        }
        widget.startEditing(ib, r);
        widget.showEditHints();
        widget.repaint();
        return;
      }
    }
  }

  /*
   * Commit the grading label being edited
   */
  private boolean handleEditClick() {
    if (widget.mode != ScoringMode2.EDIT)
      return false;

    // Returns false even after committing, so the same click can still start editing another label
    // below.
    widget.commitEdit();
    return false;
  }

  /*
   * Remove grading
   */
  private boolean handleDeleteClick() {
    // Click in DEL mode: Remove grading
    if (widget.mode != ScoringMode2.DEL)
      return false;

    // Index 0 is never removed; labels has one more entry than scores, so label i pairs with score
    // i - 1.
    if (widget.pressedIndex < 1)
      return false;

    widget.scores.remove(widget.pressedIndex - 1);
    widget.labels.remove(widget.pressedIndex);

    // Keeps selectedIndex in range and pointing at the same label after the removal.
    if (widget.selectedIndex >= widget.labels.size()) {
      widget.selectedIndex = widget.labels.size() - 1;
    } else if (widget.pressedIndex < widget.selectedIndex) {
      widget.selectedIndex--;
    }

    widget.refreshComboBox();

    widget.mode = ScoringMode2.NORMAL;
    widget.boundaryX.clear();
    widget.pressedIndex = -1;
    widget.infoLine1 = null;
    widget.infoLine2 = null;
    widget.repaint();

    // The event is fired only after the state is reset, so listeners see the final lists.
    widget.fireActionEvent("mousePressedDel");

    return true;
  }

  /*
   * Mark grading in the gradings overview
   */
  private boolean handleKeySelection(int idx) {

    // Only NORMAL mode selects markers; returning true on a marker blocks label editing for this
    // click.
    if (widget.mode != ScoringMode2.NORMAL)
      return false;

    // On a grading
    if (idx != -1) {
      widget.hoverIndex = idx;
      widget.infoLine1 = Messages.getString("scoringwidget.info.movekey");
      widget.repaint();
      return true;
    }

    // Reset any active selection
    if (widget.hoverIndex != -1) {
      widget.hoverIndex = -1;
      widget.infoLine1 = Messages.getString("scoringwidget.info.movekey");
      widget.repaint();
      return true;
    }

    return false;
  }

  /*
   * Click in ADD mode: Add a new grading
   */
  private boolean handleAddClick(MouseEvent e) {

    if (widget.mode != ScoringMode2.ADD)
      return false;

    int pts = widget.indexAt(e.getX());

    // Non-positive scores are rejected but the click is still consumed, so ADD mode swallows it.
    if (pts <= 0) {
      ScoringWidget.LOGGER.log(Level.FINE, "State ADD, pts 0, exiting");
      return true;
    }

    // Compute index for insertion
    int idx = 0;
    // scores is kept sorted ascending; idx is the first position whose score is >= pts.
    while ((idx < widget.scores.size()) && widget.scores.get(idx) < pts)
      idx++;

    if (ScoringWidget.LOGGER.isLoggable(Level.FINE))
      ScoringWidget.LOGGER.log(Level.FINE, "State ADD, pts = " + pts + "; idx = " + idx);

    // Do not add existing grading
    if ((idx < widget.scores.size()) && (widget.scores.get(idx) == pts)) {
      ScoringWidget.LOGGER.log(Level.FINE, "already exists");
      return true;
    }

    widget.scores.add(idx, pts);

    // Create name for the new grading: Use I18n for "New".
    // If doubled then use index as suffix: "New2"
    String newStr = Messages.getString("scoringwidget.new");
    int suffix = 2;
    // Appends 2, 3, ... until the name is unique among the labels.
    while (widget.labels.contains(newStr))
      newStr = Messages.getString("scoringwidget.new") + suffix++;

    // The label goes at idx + 1 because labels has a leading entry with no score.
    widget.labels.add(++idx, newStr);

    // The selection moves up when a label is inserted at or before it.
    if (idx <= widget.selectedIndex) {
      widget.selectedIndex++;
    }

    widget.refreshComboBox();

    widget.hoverIndex = idx - 1;
    widget.boundaryX.clear();

    // Schedule an edit event: The new grading shall show the edit field
    widget.pendingEditIndex = idx;

    widget.cancelAddDelete();
    widget.fireActionEvent("mousePressedAdd");

    return true;
  }

  /**
   * Maps a point to a marker index in scores, skipping the insert preview slot. Returns -1 when no
   * marker is hit.
   */
  private int indexAtPoint(Point p) {
    int ib = 0;
    for (int i = 0; i < widget.markerBounds.size(); i++) {
      if (widget.insertIndex != null && i == widget.insertIndex) {
        ib = -1;
        continue;
      }

      Rectangle r = widget.markerBounds.get(i);
      if (r.contains(p))
        return i + ib;
    }
    return -1;
  }

  /*
   * Deactivate/Unmark all markings
   */
  @Override
  public void mouseReleased(MouseEvent e) {

    // Releasing ends any marker drag. EDIT mode keeps its hint text.
    if (widget.hoverIndex != -1) {
      widget.hoverIndex = -1;
      if (widget.mode != ScoringMode2.EDIT) {
        widget.infoLine1 = null;
        widget.infoLine2 = null;
      }
      widget.repaint();
    }
  }
}
