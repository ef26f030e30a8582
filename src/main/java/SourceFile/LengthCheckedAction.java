/*
 * Submits the owner dialog's key when its text has an accepted length, and otherwise passes the
 * event to a fallback action.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

class LengthCheckedAction extends AbstractAction {
    final Action fallback;
    final LicenceDialog owner;

    LengthCheckedAction(LicenceDialog owner, Action fallback) {
        this.owner = owner;
        this.fallback = fallback;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String text = owner.keyArea.getText();
        if (text != null) {
            int length = text.length();
            // Both bounds are inclusive: 5 or 25 characters submit, while 4 or 26 characters go to
            // the fallback, as does null text; with no fallback, nothing happens.
            if (length >= 5 && length <= 25) {
                owner.submit();
                return;
            }
        }
        if (fallback != null) fallback.actionPerformed(e);
    }
}
