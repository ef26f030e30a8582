/*
 * Routes the window close button to Application.showMessage with code 0 instead of closing the
 * frame.
 */
package SourceFile;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StartupWindowListener extends WindowAdapter {
    StartupWindowListener(StartupFrame frame) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        Application.showMessage(0);
    }
}
