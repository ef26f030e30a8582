/*
 * When the picker is submitted, stores the dialog's calendar time as the editor's maximum date and
 * then fires the choose action's listener.
 */
package SourceFile;

class MaxDateSubmitListener implements SubmitListener3 {
    final DatePickerDialog dialog;
    final MaxDateChooseAction owner;

    MaxDateSubmitListener(MaxDateChooseAction owner, DatePickerDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void submitted() {
        owner.editor.maxDate = dialog.getCalendar().getTime();
        owner.listener.valueChanged();
    }
}
