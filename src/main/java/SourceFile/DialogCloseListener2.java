/*
 * Turns a window close request into cancel or submit on the dialog, depending on whether the
 * dialog is cancelable.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DialogCloseListener2 extends WindowAdapter {

    final AbstractDialog dialog;

    public DialogCloseListener2(AbstractDialog dlg) {
        this.dialog = dlg;

    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (dialog.isCancelable()) {
            dialog.cancel();
        } else {
            dialog.submit();
        }
    }
}
