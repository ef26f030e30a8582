/*
 * Refreshes the scoring dialog's question fields on each value change, but ignores changes while
 * the dialog's ready flag is false.
 */
package SourceFile;

class RefreshOnValueChangeListener implements ValueChangeListener {

    final ScoringSchemeDialog dialog;

    RefreshOnValueChangeListener(ScoringSchemeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void valueChanged() {
        if (!dialog.ready) {
            return;
        }
        dialog.refreshQuestionFields();
    }

}
