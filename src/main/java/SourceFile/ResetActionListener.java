/*
 * Forwards every action event to the scoring dialog's cancel method; the event itself is not read.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionListener implements ActionListener {

    final ScoringSchemeDialog dialog;

    ResetActionListener(ScoringSchemeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.cancel();
    }
}
