/*
 * Swing action bound to Escape by StartupFrame; it passes code 0 to Application.showMessage and
 * ignores the event.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EscapeAction extends AbstractAction {
    final StartupFrame frame;

    EscapeAction(StartupFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Application.showMessage(0);
    }
}
