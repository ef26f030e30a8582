package SourceFile;

/**
 * Recalculates the scoring dialog on value changes, unless the dialog has turned off its
 * listeners.
 */
class UpdateOnValueChangeListener implements ValueChangeListener {
    final ScoringSchemeDialog dialog;

    UpdateOnValueChangeListener(ScoringSchemeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void valueChanged() {
        // The dialog turns listeners off while it sets values itself, so those changes do not
        // trigger a recalculation.
        if (!dialog.ready) {
            return;
        }
        dialog.updatePointsLabel();
    }

}
