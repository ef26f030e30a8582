/*
 * Copies the correction mode picked in the panel's mode combo box into the panel's state decider
 * whenever that combo fires an action.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CorrectionModeListener implements ActionListener
{
    final CorrectionOptionsPanel panel;

    CorrectionModeListener(CorrectionOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.stateDecider.setCorrectionMode(panel.correctionModeCombo.getSelectedValue());
    }
}
