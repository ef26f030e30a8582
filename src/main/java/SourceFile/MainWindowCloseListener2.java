/*
 * Routes a close request on the main window through MainFrame2.exit(0), so the exit callback runs
 * and the window is hidden or the process ends.
 */
package SourceFile;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowCloseListener2 extends WindowAdapter {

    final MainFrame2 mainFrame;


    MainWindowCloseListener2(final MainFrame2 mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public void windowClosing(final WindowEvent e) {
        mainFrame.exit(0);
    }
}
