/*
 * Calls the owner's onHeightChanged on spinner changes, except while refresh has cleared the
 * owner's updating flag.
 */
package SourceFile;

class HeightChangeListener implements ValueChangeListener {
    final MeasurementPanelBase owner;

    HeightChangeListener(MeasurementPanelBase owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged() {
        if (this.owner.updating) {
            this.owner.onHeightChanged();
        }
    }
}
