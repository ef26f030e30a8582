/*
 * Applies the toggle button's state to the preview's hide-unselected option and repaints. Swing
 * also fires change events on press and rollover, so this can run several times per click with the
 * same value.
 */
package SourceFile;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ToggleChangeListener implements ChangeListener {
    final ToggleOptionComponent component;
    final QuestionPositionPage controller;

    ToggleChangeListener(ToggleOptionComponent component, QuestionPositionPage controller) {
        this.component = component;
        this.controller = controller;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        component.controller.pageGeometry.setHideUnselected(component.toggleButton.isSelected());
        component.controller.pageGeometry.repaint();
    }
}
