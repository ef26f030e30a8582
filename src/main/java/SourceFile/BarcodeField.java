/*
 * Orientation panel for the barcode that, when the orientation switches, moves the barcode between
 * two default positions and then lets the base class apply the new orientation.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

class BarcodeField extends OrientationPanel {
    public BarcodeField(SheetIdentificationStep step, DoubleRectangle rectangle, String name, float defaultTextSize) {
        super( rectangle, name, defaultTextSize);
    }

    @Override
    protected void applyOrientation(Orientation orientation) {
        // move the barcode from one default position to the other
        switch (orientation) {
            case VERTICAL:
                // Only a barcode still at the other orientation's default position, within 0.01 on
                // each coordinate, is moved; a custom position is kept.
                if (Math.abs(this.rectangle.x - 1.6) < 0.01 && Math.abs(this.rectangle.y - 0.4) < 0.01) {
                    this.leftModel.setValue(0.49);
                    this.upperModel.setValue(1.4);
                }
                break;
            case HORIZONTAL:
                if (Math.abs(this.rectangle.x - 0.49) < 0.01 && Math.abs(this.rectangle.y - 1.4) < 0.01) {
                    this.leftModel.setValue(1.6);
                    this.upperModel.setValue(0.4);
                }
                break;
        }

        super.applyOrientation(orientation);
    }
}
