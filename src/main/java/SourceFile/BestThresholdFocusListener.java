/*
 * Keeps the best-participants percentage field valid. focusGained takes a snapshot of its text for
 * restoring. focusLost cleans the text, caps it at 100 minus the weakest percentage, stores it in
 * the setting and recomputes the read-only average field.
 */
package SourceFile;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

class BestThresholdFocusListener implements FocusListener {
    final JTextField bestField;
    final JTextField weakestField;
    final JTextField averageField;
    final DistractorAnalysisTab tab;

    BestThresholdFocusListener(DistractorAnalysisTab tab, JTextField bestField, JTextField weakestField, JTextField averageField) {
        this.tab = tab;
        this.bestField = bestField;
        this.weakestField = weakestField;
        this.averageField = averageField;
    }

    @Override
    public void focusGained(FocusEvent event) {
        tab.bestThreshold = bestField.getText();
    }

    @Override
    public void focusLost(FocusEvent event) {
        DistractorAnalysisTab.sanitizeThreshold(bestField, tab.bestThreshold);
        int percent = DistractorAnalysisTab.complementPercent(weakestField.getText());

        // Because of short-circuiting, parseInt only runs on text that isValidPercent accepted.
        // Example: weakest 30 gives a cap of 70, so best 80 or 150 both become 70.
        if (!DistractorAnalysisTab.isValidPercent(bestField.getText()) || Integer.parseInt(bestField.getText()) > percent) {
            bestField.setText(String.valueOf(percent));
        }

        tab.bestThreshold = bestField.getText();

        DistractorAnalysisTab.storeString(SubjectParams.distractorBestPercent, tab.bestThreshold);

        averageField.setText(String.valueOf(tab.remainingPercent(weakestField.getText(), bestField.getText())));
    }
}
