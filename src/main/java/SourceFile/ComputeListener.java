/*
 * Action listener that, on each action event, asks the given main window to clear its view.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeListener implements ActionListener {
    final MainWindow2 handler;

    ComputeListener(PendingStatement statement, MainWindow2 handler) {
        this.handler = handler;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        handler.clearView();
    }
}
