/*
 * Forwards both change callbacks of the per-language check box to onPerLanguageToggled, whichever
 * box fired.
 */
package SourceFile;

class EmailValidationDialogListener implements ToggleListener {

    final EmailValidationDialog dialog;
    
    EmailValidationDialogListener(EmailValidationDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onChanged() {
        dialog.onPerLanguageToggled();
    }

    @Override
    public void onChanged(ListenedCheckBox source) {
        dialog.onPerLanguageToggled();
    }
}
