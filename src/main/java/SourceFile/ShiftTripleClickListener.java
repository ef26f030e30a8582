/*
 * Shows the dialog's hidden skip-question checkbox after a shift+left triple click. This only
 * works while a question card, not the blank note card, is displayed.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class ShiftTripleClickListener extends MouseAdapter {
    final JLabel noteLabel;
    final ResetExamDialog dialog;

    ShiftTripleClickListener(ResetExamDialog examDialog, JLabel label) {
        this.dialog = examDialog;
        this.noteLabel = label;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // The note label is visible exactly when the blank card is shown, so no question is
        // pending and the click is ignored.
        if (noteLabel.isVisible()) {
            return;
        }
        if (e.isShiftDown() && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 3) {
            dialog.obnoxiousCheckbox.setVisible(true);
        }
    }
}
