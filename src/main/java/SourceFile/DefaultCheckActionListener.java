/*
 * Reacts to clicks on a PercentSlider's preset checkbox: it locks the slider while the preset is
 * chosen, moves it to the stored default, notifies the value listener and refreshes the percentage
 * labels.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DefaultCheckActionListener implements ActionListener {
    final PercentSlider owner;

    DefaultCheckActionListener(PercentSlider owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Clearing updating during the work keeps the setValue below from also running
        // SliderChangeListener, so the listener is notified once.
        if (!owner.updating) {
            return;
        }

        owner.updating = false;

        owner.slider.setEnabled(owner.defaultCheckBox.isEnabled() && !owner.defaultCheckBox.isSelected());
        if (owner.defaultCheckBox.isSelected()) {
            owner.slider.setValue(owner.defaultValue);
        }

        if (owner.listener != null) {
            owner.listener.valueChanged();
        }

        owner.updateLabels();

        owner.updating = true;
    }
}
