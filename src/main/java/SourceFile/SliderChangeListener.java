/*
 * Forwards slider movements of a PercentSlider to its value listener and refreshes the percentage
 * labels, ignoring changes made while the owner's updating flag is cleared.
 */
package SourceFile;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderChangeListener implements ChangeListener {
    final PercentSlider owner;

    SliderChangeListener(PercentSlider owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        if (!owner.updating) {
            return;
        }

        // Clearing the flag stops whatever the value listener does to the slider from re-entering
        // this method.
        owner.updating = false;

        if (owner.listener != null) {
            owner.listener.valueChanged();
        }

        owner.updateLabels();

        owner.updating = true;
    }
}
