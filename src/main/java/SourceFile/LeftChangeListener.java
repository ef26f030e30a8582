package SourceFile;

/**
 * Forwards left-distance edits unless a refresh is in progress.
 */
class LeftChangeListener implements ValueChangeListener {
    final MeasurementPanelBase owner;

    LeftChangeListener(MeasurementPanelBase owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged() {
        if (this.owner.updating) {
            this.owner.onLeftChanged();
        }
    }
}
