/*
 * Action listener on the editor's backup button that reopens the backup dialog with the editor's
 * backup text, but only while the editor still reports a detected backup.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupRetryListener implements ActionListener {
    final CustomPageEditor editor;

    BackupRetryListener(CustomPageEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (editor.isBackupDetected()) {
            editor.showBackupDialog(editor.getBackupText());
        }
    }
}
