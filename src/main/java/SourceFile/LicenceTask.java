package SourceFile;

/**
 * Activates the key typed in the dialog, with no progress dialog shown.
 */
class LicenceTask extends ActionTask {
    final LicenceInputDialog dialog;

    LicenceTask(LicenceInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    @Override
    public String getName() {
        return Messages.getString("licence.ti");
    }

    @Override
    public void execute() {
        // Surrounding whitespace is trimmed before activation.
        Licence.activate(dialog.keyArea.getText().trim());
    }
}
