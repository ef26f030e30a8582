/*
 * Collects a new answer range of one range type on top of DoubleScaleDialog, with most methods
 * forwarding to the inherited loadSettings, loadSelection, resetSelection and setSubmitListener.
 * The caller sets survey, fields and callback and then shows the dialog. On confirm, validateInput
 * checks the first scale, then the second one if it is in use, and only then the base validation.
 */
package SourceFile;

/**
 * Dialog for a new answer range of one range type, optionally preset from an existing range. The
 * range is built from the scale editors when the dialog is confirmed; the callback then picks it up
 * through {@link #createRange()}.
 */
public class RangeDialog extends DoubleScaleDialog {

    public RangeDialog(AnswerRangeType rangeType) {
        // Both the window title and createTitle come from the range type's new-range title.
        super(rangeType.getNewRangeTitle(), false, true, rangeType);
    }

    @Override
    public String createTitle() {
        return rangeType.getNewRangeTitle();
    }

    /**
     * Sets what runs once the dialog was confirmed with valid input.
     */
    public void setCallback(SubmitListener3 callback) {
        setSubmitListener(callback);
    }

    /**
     * The catalog the new range belongs to.
     */
    public void setSurvey(Survey catalog) {
        loadSettings(catalog);
    }

    /**
     * Presets the fields from the given range.
     */
    public void setRange(DAnswerRange range) {
        loadSelection(range);
    }

    /**
     * Empties the fields.
     */
    public void clearRange() {
        resetSelection();
    }

    /**
     * The range built from the fields when the dialog was confirmed.
     */
    public DAnswerRange createRange() {
        // Hands out the inherited currentSelection as it stands; no range is built in this method.
        return currentSelection;
    }

    /**
     * The fields are preset or emptied before the dialog is shown, so showing it keeps them.
     */
    @Override
    public void onShow() {
        pack();
        SwingHelpers.centerWindow(this);
    }

    /**
     * An invalid scale keeps the dialog open and shows the error.
     */
    @Override
    public boolean validateInput() {
        singleScalePanel.checkInput();
        String error = singleScalePanel.getErrorMessage();
        // The second scale is checked only when double scales are allowed here, the check box is
        // ticked and the first scale had no error, so at most one message is shown.
        if (error == null && useDoubleScale && doubleScaleCheckBox.isSelected()) {
            doubleScalePanel.checkInput();
            error = doubleScalePanel.getErrorMessage();
        }
        if (error != null) {
            GuiFactory.showErrorDialog(error);
            return false;
        }
        return super.validateInput();
    }
}
