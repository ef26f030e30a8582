/*
 * Calls the owner's onUpperChanged on spinner changes, except while refresh has cleared the
 * owner's updating flag.
 */
package SourceFile;

class UpperChangeListener implements ValueChangeListener {
    final MeasurementPanelBase owner;

    UpperChangeListener(MeasurementPanelBase owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged() {
        if (this.owner.updating) {
            this.owner.onUpperChanged();
        }
    }
}
