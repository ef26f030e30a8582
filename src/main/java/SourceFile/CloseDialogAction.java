/*
 * Swing action that cancels the dialog passed to its constructor whenever it fires; that dialog
 * stays fixed for the action's lifetime.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Einfache Aktion zum Schließen eines Dialogs.
 */
public class CloseDialogAction extends AbstractAction {

    final AbstractDialog dialog;

    public CloseDialogAction(AbstractDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.cancel();
    }

}
