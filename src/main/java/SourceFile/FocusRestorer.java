package SourceFile;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Restores focus to the dialog when it moves outside any marker.
 */
class FocusRestorer extends FocusAdapter {

    final ProgressPanel form;

    FocusRestorer(ProgressPanel form) {
        this.form = form;
    }

    /**
     * Called when the component loses focus.
     *
     * @param e the event
     */
    @Override
    public void focusLost(FocusEvent e) {
        // Check whether a marker control (or one of its children) received focus
        Component cmp = e.getOppositeComponent();
        // Walk up from the component that received focus until a Marker or the top of the
        // hierarchy is reached, so focus landing on any child of a marker also counts as inside
        // it.
        while (cmp != null && !(cmp instanceof Marker)) {
            cmp = cmp.getParent();
        }
        // A null here means the focus went outside every marker, or there was no opposite
        // component at all.
        if (cmp == null) {
            // If not, re-request focus for whole window
            form.dialog.requestFocusInWindow();
        }
    }
}
