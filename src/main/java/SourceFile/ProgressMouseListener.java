/*
 * A mouse listener for the progress panel's shade: each press hands the keyboard focus to the
 * panel's dialog whenever one is shown.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Catches the mouse clicks on the shaded area around the progress dialog, so they do not reach
 * the window below, and gives the focus back to the dialog.
 */
class ProgressMouseListener extends MouseAdapter {

    /**
     * The panel whose dialog field is read on every press.
     */
    final ProgressPanel form;

    ProgressMouseListener(ProgressPanel form) {
        this.form = form;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Without a task the panel shows no dialog, only the shade.
        if (form.dialog != null) {
            form.dialog.requestFocusInWindow();
        }
    }
}
