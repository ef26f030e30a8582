package SourceFile;

import de.talvano.zensus.Initializer;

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
        // Surrounding whitespace is trimmed before activation: the key is stored in the
        // configuration and checked at once, which shows a dialog when it is not valid.
        String key = dialog.keyArea.getText().trim();
        Licence.saveLicence(key);
        Initializer.checkLicence(new Licence(key), true);
    }
}
