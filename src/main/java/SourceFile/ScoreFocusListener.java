/*
 * Notifies the owning panel's change listener whenever the watched component loses focus;
 * ResultEditPanel attaches it to the notes area.
 */
package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ScoreFocusListener extends FocusAdapter {
    final ResultEditPanel owner;

    ScoreFocusListener(ResultEditPanel panel) {
        owner = panel;
    }


    @Override
    public void focusLost(FocusEvent e) {
        owner.valueChangeListener.valueChanged();
    }
};
