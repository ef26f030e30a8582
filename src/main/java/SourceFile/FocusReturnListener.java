/*
 * Keeps keyboard focus on the owner's cancel button: when focus moves to a component that is
 * neither a Marker nor inside one, the listener asks for focus back on that button.
 */
package SourceFile;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusReturnListener extends FocusAdapter {
    FocusReturnListener(ProgressPanel progressPanel) {
        owner = progressPanel;
    }
    final ProgressPanel owner;
    @Override
    public void focusLost(FocusEvent ev) {
        Component focus = ev.getOppositeComponent();
        while (focus != null && !((focus instanceof Marker))) {
            focus = focus.getParent();
        }
        if (focus == null) { // no marker - so we keep focus
            owner.cancelButton.requestFocusInWindow();
        }
    }
}
