/*
 * Handles a click on one corner toggle. When the editor's ignoreStateChanges flag is set, it makes
 * the delete button follow the toggle, deselects the other toggles and, if selected, zooms the
 * editor to its corner at the current question.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

class CornerToggleListener implements ActionListener {
    private ZoomState target;
    private JToggleButton button;
    private JToggleButton[] otherButtons;
    final CornerPanel owner;

    public CornerToggleListener(CornerPanel cornerPanel, ZoomState zoomTarget, JToggleButton jToggleButton, JToggleButton... jToggleButtonArr) {
        this.owner = cornerPanel;
        this.target = zoomTarget;
        this.button = jToggleButton;
        this.otherButtons = jToggleButtonArr;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // When the flag is false the click changes nothing beyond the toggle's own state.
        if (!this.owner.editor.ignoreStateChanges) {
            return;
        }
        boolean isSelected = this.button.isSelected();
        this.owner.deleteButton.setEnabled(isSelected);
        for (JToggleButton jToggleButton : this.otherButtons) {
            jToggleButton.setSelected(false);
        }
        // Deselecting a toggle leaves the zoom where it is.
        if (isSelected) {
            this.owner.editor.showZoomed(this.owner.editor.questionIndex, this.target, true);
        }
    }
}
