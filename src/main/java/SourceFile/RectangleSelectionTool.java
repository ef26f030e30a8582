/*
 * Mouse tool for the answer-type view. A drag that starts on a handle of the current selection
 * resizes it; any other drag draws a new selection from the press point. Each drag step sends the
 * size in units to the type editor. A single click on which getHandleAt, with only its first flag
 * set, returns a non-zero region fits the selection to the ink inside. A press records the start
 * point for later drags, and a release ends any resize.
 */
package SourceFile;

import java.awt.Cursor;
import java.awt.Rectangle;

class RectangleSelectionTool extends AbstractMouseHandler
{
  /**
   * Handle region grabbed at the press. Null means a drag draws a new rectangle instead of
   * resizing.
   */
  Integer activeHandle;
  int lastX;
  int lastY;
  /**
   * Unit coordinates of the press point for a fresh drag; a resize overwrites them with the
   * current size in units.
   */
  double anchorX;
  double anchorY;
  final QuestionPositionPage page;

  RectangleSelectionTool(QuestionPositionPage page)
  {
    this.page = page;
  }

  @Override
  public void firePressedClick(int clickCount, int pixelX, int pixelY, double unitX, double unitY) {
    if (clickCount != 1) {
      return;
    }
    Rectangle rectangle = this.page.pageGeometry.getSelection();
    if (rectangle != null) {
      Rectangle rectangle2 = new Rectangle(pixelX, pixelY, 1, 1);
      int region = getHandleAt(rectangle, rectangle2, true, false, false);
      if (region != 0) {
        this.page.fitSelectionToContent();
      }
    }
  }

  @Override
  public void mousePressedAt(int clickCount, int pixelX, int pixelY, double unitX, double unitY) {
    Rectangle rectangle = this.page.pageGeometry.getSelection();
    if (rectangle != null) {
      Rectangle rectangle2 = new Rectangle(pixelX, pixelY, 1, 1);
      int region = getHandleAt(rectangle, rectangle2, true, true, true);
      if (region != 0) {
        this.activeHandle = Integer.valueOf(region);
      }
    }
    this.lastX = pixelX;
    this.lastY = pixelY;
    this.anchorX = unitX;
    this.anchorY = unitY;
  }

  @Override
  protected void mouseDraggedAt(int pixelX, int pixelY, double unitX, double unitY)
  {
    Rectangle rectangle = this.page.pageGeometry.getSelection();
    if (this.activeHandle != null) {
      // The delta is measured from the last drag position rather than from the press, so lastX and
      // lastY advance on each step.
      Rectangle delta = getResizedRectangle(this.lastX, this.lastY, pixelX, pixelY, this.activeHandle.intValue());
      rectangle.x += delta.x;
      rectangle.y += delta.y;
      rectangle.height += delta.height;
      rectangle.width += delta.width;
      this.page.pageGeometry.setSelection(rectangle);
      this.lastX = pixelX;
      this.lastY = pixelY;
      this.anchorX = UnitConverter.pixelsToUnits(rectangle.width);
      this.anchorY = UnitConverter.pixelsToUnits(rectangle.height);
      this.page.typeEditor.setPageSize(this.anchorX, this.anchorY);
    } else {
      // lastX and lastY still hold the press point here, and min and abs normalise any drag
      // direction. For example, a press at (50,40) with the cursor at (20,60) gives x 20, y 40,
      // width 30 and height 20.
      this.page.setSelection(
        new Rectangle(Math.min(pixelX, this.lastX), Math.min(pixelY, this.lastY),
          Math.abs(pixelX - this.lastX), Math.abs(pixelY - this.lastY)));
      double width = Math.abs(unitX - this.anchorX);
      double height = Math.abs(unitY - this.anchorY);
      this.page.typeEditor.setPageSize(width, height);
    }
  }

  @Override
  public void mouseMovedAt(int pixelX, int pixelY, double unitX, double unitY) {
    Rectangle rectangle = this.page.pageGeometry.getSelection();
    if (rectangle == null) {
      this.page.setCursorType(Cursor.DEFAULT_CURSOR);
    } else {
      Rectangle rectangle2 = new Rectangle(pixelX, pixelY, 1, 1);
      int region = getHandleAt(rectangle, rectangle2, true, true, true);
      // The region code serves directly as the cursor type.
      this.page.setCursorType(region);
    }
  }

  @Override
  protected void mouseReleasedAt(int clickCount, int pixelX, int pixelY, double unitX, double unitY)
  {
    // Clearing is required because a press off any handle leaves activeHandle as it was; without
    // it, the next drag would resize again.
    this.activeHandle = null;
  }
}
