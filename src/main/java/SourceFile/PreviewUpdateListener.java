/*
 * Refreshes the evaluation dialog's name preview on every text insertion or removal;
 * attribute-only changes reported through changedUpdate are ignored.
 */
package SourceFile;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PreviewUpdateListener implements DocumentListener {

    final AbstractEvaluationDialog dialog;

    PreviewUpdateListener(AbstractEvaluationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        dialog.updateDisplayName();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        dialog.updateDisplayName();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }
}
