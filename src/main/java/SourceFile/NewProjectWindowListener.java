/*
 * Clears the dialog's validated flag whenever its window is activated, and cancels the dialog on
 * close unless validation succeeded.
 */
package SourceFile;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NewProjectWindowListener extends WindowAdapter {
    final NewProjectDialog dialog;

    NewProjectWindowListener(NewProjectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        dialog.validated = false;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (!dialog.validated) {
            dialog.cancel();
        }
    }
}
