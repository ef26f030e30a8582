/*
 * Mouse handler for the sheet identification page that lets the user click and drag the barcode
 * box. A click on the barcode toggles its orientation, and a click on the ID area moves the ID
 * field to its next placement. A press on the barcode records the grab offset, drags write the new
 * position into the barcode field's left and upper models, and release ends the drag. Rectangles
 * are flipped from page coordinates, where y grows upward, to preview coordinates before hit
 * testing.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Cursor;

class BarcodeDragHandler extends AbstractMouseHandler {
    /**
     * Null unless the last press hit the barcode; dragging happens only while it is set.
     */
    private Integer hitType;
    /**
     * Distance from the pointer to the barcode's top-left corner in preview coordinates at press
     * time, kept so the box does not jump to the pointer.
     */
    private double offsetX;
    private double offsetY;

    final SheetIdentificationStep step;

    BarcodeDragHandler(SheetIdentificationStep step) {
        this.step = step;
    }

    @Override
    public void firePressedClick(int button, int clickCount, int modifiers, double x, double y) {
        if (button != 1) return;
        // Without barcode bounds, neither the barcode nor the ID area reacts to clicks.
        if (step.data.bounds == null) return;
        DoubleRectangle point = new DoubleRectangle(x, y, 0, 0);
        DoubleRectangle bounds = new DoubleRectangle(step.data.bounds);
        bounds.y = PdfPreview.scaledPageHeight - bounds.y - bounds.h;
        if (this.getHandleAt(bounds, point, true, false, false) != 0) {
            step.barcodeField.toggleOrientation();
        } else {
            DoubleRectangle clipBounds = new DoubleRectangle(step.data.clipBounds);
            clipBounds.y = PdfPreview.scaledPageHeight - clipBounds.y - clipBounds.h;
            if (this.getHandleAt(clipBounds, point, true, false, false) != 0) {
                step.idField.selectNext();
            }
        }
    }

    @Override
    public void mousePressedAt(int button, int clickCount, int modifiers, double x, double y) {
        if (button != 1) return;
        if (step.data.bounds == null) return;
        DoubleRectangle point = new DoubleRectangle(x, y, 0, 0);
        DoubleRectangle bounds = new DoubleRectangle(step.data.bounds);
        bounds.y = PdfPreview.scaledPageHeight - bounds.y - bounds.h;
        int hitType = this.getHandleAt(bounds, point, true, false, false);
        if (hitType != 0) {
            this.hitType = hitType;
            offsetX = x - bounds.x;
            offsetY = y - bounds.y;
        }
    }

    @Override
    protected void mouseDraggedAt(int button, int modifiers, double x, double y) {
        if (hitType != null) {
            step.barcodeField.leftModel.setValue(Math.max(0, x - offsetX));
            // Converts the pointer back to page coordinates. With scaledPageHeight 100, height 10
            // and offsetY 5, dragging to y 60 gives 100 - 60 + 5 - 10 = 35. Both values are
            // clamped at zero.
            step.barcodeField.upperModel.setValue(Math.max(0, PdfPreview.scaledPageHeight - y + offsetY - step.data.bounds.h));
        }
    }

    @Override
    public void mouseMovedAt(int button, int modifiers, double x, double y) {
        if (step.data.bounds == null) return;
        DoubleRectangle point = new DoubleRectangle(x, y, 0, 0);
        DoubleRectangle bounds = new DoubleRectangle(step.data.bounds);
        bounds.y = PdfPreview.scaledPageHeight - bounds.y - bounds.h;
        int hitType = getHandleAt(bounds, point, true, false, false);
        if (hitType != 0) {
            // The handle code is used directly as an AWT cursor type.
            step.pageGeometry.setCursor(new Cursor(hitType));
        } else {
            step.pageGeometry.setCursor(UiConstants.DEFAULT_CURSOR);
        }
    }

    @Override
    protected void mouseReleasedAt(int button, int clickCount, int modifiers, double x, double y) {
        hitType = null;
    }
}
