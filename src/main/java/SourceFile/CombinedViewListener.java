/*
 * Disables its panel's page navigator while the combined-view check box is selected, and enables
 * it again when the box is cleared, on each check box action.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CombinedViewListener implements ActionListener {
    final PageSettingsPanel panel;

    CombinedViewListener(PageSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.navigator.setEnabled(!panel.combinedCheckBox.isSelected());
    }
}
