/*
 * Form field that wraps a single toggle button; through ToggleChangeListener, its state controls
 * whether the page preview hides unselected items.
 */
package SourceFile;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

class ToggleOptionComponent extends FormField {
    JToggleButton toggleButton;

    final QuestionPositionPage controller;

    public ToggleOptionComponent(QuestionPositionPage controller, String label, String tooltip) {
        this.controller = controller;
        // No action listener is attached; every reaction goes through the change listener added
        // below.
        toggleButton = ComponentFactory.createToggleButton(label, tooltip, (ActionListener) null, false);
        toggleButton.addChangeListener(new ToggleChangeListener(this, controller));
    }

    @Override
    public JComponent getComponent() {
        return toggleButton;
    }
}
