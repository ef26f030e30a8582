/*
 * When the picker is submitted, stores the dialog's calendar time as the editor's minimum date and
 * then fires the choose action's listener.
 */
package SourceFile;

class MinDateSubmitListener implements SubmitListener3 {
    final DatePickerDialog dialog;
    final MinDateChooseAction owner;

    MinDateSubmitListener(MinDateChooseAction owner, DatePickerDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void submitted() {
        owner.editor.minDate = dialog.getCalendar().getTime();
        owner.listener.valueChanged();
    }
}
