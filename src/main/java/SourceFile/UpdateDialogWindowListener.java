package SourceFile;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Annahme: Nutzer hat sich gegen ein Update entschieden wenn das Fenster explizit >vom Nutzer< geschlossen wird
 */
class UpdateDialogWindowListener extends WindowAdapter {

    final UpdateAvailableDialog owner;

    /**
     * Creates an instance.
     */
    UpdateDialogWindowListener(UpdateAvailableDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void windowActivated(WindowEvent windowEvent) {
        // do nothing
    }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
        // User canceled
        owner.cancel();
    }
}
