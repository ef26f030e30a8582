/*
 * On each action event, refills the scoring dialog's question list and then refreshes its question
 * fields, always in that order.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyActionListener implements ActionListener {
    
    final ScoringSchemeDialog dialog;

    ApplyActionListener(ScoringSchemeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.fillQuestionList();
        dialog.refreshQuestionFields();
    }
}
