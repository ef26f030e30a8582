/*
 * Action listener that the editor hands to its layout dialog; when fired, it first calls the
 * editor's dismissal hook and then hides the editor's backup button.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupDismissListener implements ActionListener {
    final CustomPageEditor editor;

    BackupDismissListener(CustomPageEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.onBackupDismissed();
        editor.backupButton.setVisible(false);
    }
}
