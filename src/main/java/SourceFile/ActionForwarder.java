/*
 * Forwards every action event to the stored step's updateSslEnabled and ignores the event's
 * contents, so any control can trigger that refresh.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.updateSslEnabled();
    }

    ActionForwarder(ServerInputStep dialog) {
        this.dialog = dialog;
    }

    final ServerInputStep dialog;
}
