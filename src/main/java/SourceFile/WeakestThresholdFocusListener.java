/*
 * Keeps the weakest-participants percentage field valid. focusGained takes a snapshot of its text
 * for restoring. focusLost cleans the text, caps it at 100 minus the best percentage, stores it in
 * the setting and recomputes the read-only average field.
 */
package SourceFile;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

class WeakestThresholdFocusListener implements FocusListener {
    final JTextField weakestField;
    final JTextField bestField;
    final JTextField averageField;
    final DistractorAnalysisTab tab;

    WeakestThresholdFocusListener(DistractorAnalysisTab tab, JTextField weakestField, JTextField bestField, JTextField averageField) {
        this.tab = tab;
        this.weakestField = weakestField;
        this.bestField = bestField;
        this.averageField = averageField;
    }

    @Override
    public void focusGained(FocusEvent event) {
        tab.weakestThreshold = weakestField.getText();
    }

    @Override
    public void focusLost(FocusEvent event) {
        DistractorAnalysisTab.sanitizeThreshold(weakestField, tab.weakestThreshold);
        int percent = DistractorAnalysisTab.complementPercent(bestField.getText());

        // Because of short-circuiting, parseInt only runs on text that isValidPercent accepted.
        // Example: best 27 gives a cap of 73, so weakest 90 or 150 both become 73.
        if (!DistractorAnalysisTab.isValidPercent(weakestField.getText()) || Integer.parseInt(weakestField.getText()) > percent) {
            weakestField.setText(String.valueOf(percent));
        }

        tab.weakestThreshold = weakestField.getText();

        DistractorAnalysisTab.storeString(SubjectParams.distractorWeakestPercent, tab.weakestThreshold);

        averageField.setText(String.valueOf(tab.remainingPercent(weakestField.getText(), bestField.getText())));
    }
}
