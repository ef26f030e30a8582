/*
 * Resets the dialog's submitted flag each time its window is activated, so it can be submitted
 * again.
 */
package SourceFile;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ProjectTypeWindowListener extends WindowAdapter {
    final ProjectTypeDialog dialog;

    ProjectTypeWindowListener(ProjectTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        dialog.submitted = false;
    }
}
