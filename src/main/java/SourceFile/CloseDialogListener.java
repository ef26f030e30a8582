/*
 * A button listener that hides the dialog passed in at construction and then disposes it, which
 * releases its native window resources.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class CloseDialogListener implements ActionListener {
    final JDialog dialog;

    CloseDialogListener(ErrorDialogBase dialogBase, JDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
    }
}
