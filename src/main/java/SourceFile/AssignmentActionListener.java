/*
 * Turns each action event into a valueChanged call on the listener given at construction, so
 * picking a radio button counts as a change.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AssignmentActionListener implements ActionListener {

    final ValueChangeListener target;

    AssignmentActionListener(AssignmentPanel owner, ValueChangeListener addRemovePanel) {
        target = addRemovePanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        target.valueChanged();
    }
}
