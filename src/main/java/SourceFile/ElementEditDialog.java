/*
 * Dialog that edits one answer range and writes the input back only once both scale panels report
 * no errors. After a save, the range editor and combo box are reloaded so they show the change.
 */
package SourceFile;

class ElementEditDialog extends DoubleScaleDialog {

    private final DAnswerRange element;

    ElementEditDialog(DAnswerRange element) {
        super(element.getRangeType().getEditRangeTitle(), false, false, element.getRangeType());
        this.element = element;
    }

    @Override
    public boolean validateInput() {
        // Errors are cleared before getErrorMessage so only the current input is reported.
        singleScalePanel.clearErrors();
        String singleError = singleScalePanel.getErrorMessage();
        String doubleError = null;
        // The double scale panel is checked only when double scales are in use and its box is
        // ticked.
        if (useDoubleScale && doubleScaleCheckBox.isSelected()) {
            doubleScalePanel.clearErrors();
            doubleError = doubleScalePanel.getErrorMessage();
        }
        // Any error stops the save, so the element is not changed in part.
        if (singleError != null || doubleError != null) {
            String message = "";
            if (singleError != null) {
                // Both messages are joined, the single scale one first on its own line.
                message += singleError + "\n";
            }
            if (doubleError != null) {
                message += doubleError;
            }
            ComponentFactory.showErrorDialog(message);
            return false;
        }
        singleScalePanel.applyTo(element);
        if (useDoubleScale && doubleScaleCheckBox.isSelected()) {
            DAnswerRange secondary = element.getSecondary();
            // An existing secondary range is updated in place, otherwise a new one is built.
            if (secondary != null) {
                doubleScalePanel.applyTo(secondary);
            } else {
                element.setSecondary(doubleScalePanel.buildFrom(null));
            }
        } else if (useDoubleScale && element.hasSecondary() && !doubleScaleCheckBox.isSelected()) {
            element.setSecondary(null);
        }
        AnswerRangeEditor.reloadCurrent();
        AnswerRangeComboBox.reload();
        return true;
    }

    @Override
    public void onShow() {

    }

    @Override
    public String createTitle() {
        return rangeType.getEditRangeTitle();
    }

}
