/*
 * Calls the owner's onWidthChanged on spinner changes, except while refresh has cleared the
 * owner's updating flag.
 */
package SourceFile;

class WidthChangeListener implements ValueChangeListener {
    final MeasurementPanelBase owner;

    WidthChangeListener(MeasurementPanelBase owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged() {
        if (this.owner.updating) {
            this.owner.onWidthChanged();
        }
    }
}
